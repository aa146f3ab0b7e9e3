/*
 * Shows one guidance video that loops and plays only while its page is visible and the fragment is
 * resumed. The video id arrives in the arguments. The player is built when the view is created and
 * released when the view is destroyed. In between, setUserVisibleHint, onResume and onPause turn
 * playWhenReady on or off. mIsPlayed is true only while the player exists, so those callbacks
 * leave it alone at any other time.
 */
package com.telmetia.celebritycam.guidance

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.telmetia.celebritycam.R
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util

class GuidanceFragment() : Fragment() {

    // The system recreates the fragment through the empty constructor, so the page's values are
    // kept in its arguments.
    constructor(guidance: Guidance, position: Int) : this() {

        arguments = Bundle().apply { putInt("videoResId", guidance.videoResId); putInt("position", position) }
    }

    /**
     * Read back from the arguments on each access, so it outlasts recreation; requireArguments
     * throws if the arguments were never set.
     */
    private val guidance get() = Guidance(requireArguments().getInt("videoResId"))

    private lateinit var mExoPlayer: ExoPlayer

    /**
     * Last visibility hint; onResume uses it to decide whether playback restarts.
     */
    private var mIsVisibleToUser = false

    /**
     * Guards every use of the lateinit mExoPlayer, which would throw if read before initPlayerView
     * assigns it.
     */
    private var mIsPlayed = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_guidance, container, false)

        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        initPlayerView()
    }

    private fun initPlayerView() {

        // A fresh player for each created view; onDestroyView releases it.
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(activity)

        val videoPlayView = requireView().findViewById<PlayerView>(R.id.video_play_view)

        videoPlayView.player = mExoPlayer

        // Open the raw resource so its playable URI can be read back
        val dataSpec = DataSpec(RawResourceDataSource.buildRawResourceUri(guidance.videoResId))

        val rawResourceDataSource = RawResourceDataSource(activity)

        // Opening resolves the resource so that uri is set when read below; it is closed right
        // after, since playback reads through defaultDataSourceFactory instead.
        rawResourceDataSource.open(dataSpec)

        val defaultDataSourceFactory = DefaultDataSourceFactory(activity,

                Util.getUserAgent(activity, "celebritycam"))

        val extractorMediaSource = ExtractorMediaSource.Factory(defaultDataSourceFactory)

                .createMediaSource(Uri.parse(rawResourceDataSource.uri.toString()))

        rawResourceDataSource.close()

        // Repeat the guidance video endlessly
        val loopingMediaSource = LoopingMediaSource(extractorMediaSource)

        // Only loads the media; playback waits until a visibility or lifecycle callback sets
        // playWhenReady.
        mExoPlayer.prepare(loopingMediaSource)

        mIsPlayed = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

        mIsVisibleToUser = isVisibleToUser

        if (mIsPlayed) {

            // Starts the video when the page becomes visible and stops it when the page is hidden.
            mExoPlayer.playWhenReady = mIsVisibleToUser
        }
    }

    override fun onDestroyView() {

        // Cleared before release so later callbacks do not touch the released player.
        mIsPlayed = false

        mExoPlayer.release()

        super.onDestroyView()
    }

    override fun onResume() {

        super.onResume()

        // Resumes only the page currently shown, and only while a player exists.
        if (mIsVisibleToUser && mIsPlayed) {

            mExoPlayer.playWhenReady = true
        }
    }

    override fun onPause() {

        super.onPause()

        // Stops the video while the app is in the background; onResume starts it again.
        if (mIsPlayed) {

            mExoPlayer.playWhenReady = false
        }
    }
}
