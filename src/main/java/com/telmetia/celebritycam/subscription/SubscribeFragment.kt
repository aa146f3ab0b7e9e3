/*
 * Video and title travel from the constructor into the fragment arguments, are read back through
 * the subscribe getter, and become a raw resource URI that feeds a looping media source prepared
 * on a new player in onViewCreated. mIsPlayed marks the span in which that player exists and is
 * not released, and every change to playWhenReady checks it. The visibility hint and
 * onResume/onPause only toggle playWhenReady, so calls may arrive in any order relative to view
 * creation.
 */
package com.telmetia.celebritycam.subscription

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.model.Subscribe
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util

/**
 * Plays one looping raw-resource video, started and paused by the pager's visibility hint, and
 * paused while the fragment is paused.
 */
class SubscribeFragment() : Fragment() {
    // The system recreates the fragment through the empty constructor, so the page's values are
    // kept in its arguments.
    constructor(subscribe: Subscribe) : this() {
        // These keys must match the ones read back in the subscribe getter.
        arguments = Bundle().apply { putInt("videoResId", subscribe.videoResId); putString("title", subscribe.title) }
    }

    /**
     * Rebuilt from the arguments on each access; it throws if there are no arguments or no title.
     */
    private val subscribe get() = Subscribe(requireArguments().getInt("videoResId"), requireArguments().getString("title")!!)
    private lateinit var mExoPlayer: ExoPlayer
    /**
     * Remembered so onResume restarts only the page the pager last marked visible.
     */
    private var mIsVisibleToUser: Boolean = false
    /**
     * Guards the lateinit player: false before onViewCreated and after onDestroyView, when
     * touching mExoPlayer would throw or hit a released player.
     */
    private var mIsPlayed: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_subscribe, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fresh player per view, released in onDestroyView.
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(activity)

        val subscribeVideoView =
            requireView().findViewById<PlayerView>(R.id.subscribe_video_play_view)
        subscribeVideoView.player = mExoPlayer

        val rawResourceDataSpec = DataSpec(RawResourceDataSource.buildRawResourceUri(subscribe.videoResId))
        // Creates a data source to read the raw resource.
        val rawResourceDataSource = RawResourceDataSource(activity)
        // The source is opened only to obtain its resolved uri, used below, and is closed right
        // after.
        rawResourceDataSource.open(rawResourceDataSpec)

        val mediaDataSourceFactory = DefaultDataSourceFactory(
            activity,
            Util.getUserAgent(activity, "celebritycam")
        )
        val mediaSource = ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(
            Uri.parse(
                rawResourceDataSource.uri.toString()
            )
        )
        rawResourceDataSource.close()
        val loopingSource = LoopingMediaSource(mediaSource)

        // Prepare the player with the source.
        mExoPlayer.prepare(loopingSource)

        // Preparing does not start playback; playWhenReady stays false until the visibility hint
        // or onResume sets it.
        mIsPlayed = true
    }

    /**
     * If the hint arrives before the view exists, only the flag is stored; e.g. visible=true with
     * mIsPlayed false starts nothing, and onResume later starts playback.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        mIsVisibleToUser = isVisibleToUser
        if (mIsPlayed) {
            mExoPlayer.playWhenReady = mIsVisibleToUser
        }
    }

    override fun onDestroyView() {
        // Cleared before release so later hints or lifecycle calls leave the released player
        // alone.
        mIsPlayed = false
        mExoPlayer.release()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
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
