/*
 * Presents a dialog that loops a bundled video and offers to open the subscription screen.
 * onCreateView removes the title and inflates the layout. onViewCreated builds the player via
 * initPlayerView and wires two subscribe targets and a close icon, and onStart makes the window
 * background transparent. The ExoPlayer in mExoPlayer is shared across lifecycle callbacks:
 * onResume starts playback, onPause halts it, and onDestroyView releases it. Every click handler
 * acts only when FastClickUtil.isNotFastClick() returns true.
 */
package com.telmetia.celebritycam.main

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.subscription.SubscriptionActivity
import com.telmetia.celebritycam.utils.FastClickUtil
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util

class LivePhotoDialogFragment : DialogFragment() {

    private var mIsPlayed = false
    /**
     * Assigned in initPlayerView during onViewCreated. onResume, onPause and onDestroyView all
     * read it and would throw UninitializedPropertyAccessException if they ran before that
     * assignment.
     */
    private lateinit var mExoPlayer: ExoPlayer
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE);
        // Lets the back key dismiss the dialog, in addition to the close icon.
        setCancelable(true)
        return inflater.inflate(R.layout.fragment_photo_live, container, false)
    }

    override fun onStart() {
        super.onStart()
        var attributes = dialog?.window?.attributes
        dialog?.window?.setAttributes(attributes)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog?.window?.setBackgroundDrawable(
                resources.getDrawable(
                    R.drawable.transparent_drawable,
                    null
                )
            )
        } else {
            dialog?.window?.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_drawable))
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        initPlayerView()
        view?.findViewById<AppCompatTextView>(R.id.livephoto_subscribe_button)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (FastClickUtil.isNotFastClick()) {
                        // Both subscribe targets start SubscriptionActivity with a FROM extra
                        // naming the main screen as the origin, apply the bottom-in transition,
                        // and then dismiss.
                        val intent = Intent(activity, SubscriptionActivity::class.java)
                        intent.putExtra("com.telmetia.celebritycam.subscription.FROM","com.telmetia.celebritycam.subscription.FROM_MAIN")
                        startActivity(intent)
                        activity?.let{
                            // overridePendingTransition must directly follow startActivity to
                            // affect that transition.
                            it.overridePendingTransition(R.anim.bottom_in,R.anim.bottom_silent)
                        }
                        dismiss()
                    }
                }
            })
        view?.findViewById<LinearLayout>(R.id.livephoto_subscribe_layout)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (FastClickUtil.isNotFastClick()) {
                        val intent = Intent(activity, SubscriptionActivity::class.java)
                        intent.putExtra("com.telmetia.celebritycam.subscription.FROM","com.telmetia.celebritycam.subscription.FROM_MAIN")
                        startActivity(intent)
                        activity?.let{
                            it.overridePendingTransition(R.anim.bottom_in,R.anim.bottom_silent)
                        }
                        dismiss()
                    }
                }
            })
        view?.findViewById<ImageView>(R.id.dialog_cancel)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (FastClickUtil.isNotFastClick()) {
                        dismiss()
                    }
                }
            })
    }

    // Plays the bundled live photo video in an endless loop
    private fun initPlayerView() {
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(activity)
        view!!.findViewById<PlayerView>(R.id.livephoto_facecam_play_view).setPlayer(mExoPlayer)
        // The raw resource is opened once only so that rawResourceDataSource.uri can be read for
        // the extractor source, and it is closed after the source is built.
        val dataSpec = DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.livephoto))
        val rawResourceDataSource = RawResourceDataSource(activity)
        rawResourceDataSource.open(dataSpec)
        val mDataSourceFactory =
            DefaultDataSourceFactory(activity, Util.getUserAgent(activity, "supercam"))
        val videoSource =
            ExtractorMediaSource.Factory(mDataSourceFactory).createMediaSource(
                Uri.parse("${rawResourceDataSource.uri}")
            )
        rawResourceDataSource.close()
        val loopSource = LoopingMediaSource(videoSource)
        // prepare only loads and buffers the source, and playback begins when onResume sets
        // playWhenReady.
        mExoPlayer.prepare(loopSource)

        mIsPlayed = true
    }

    override fun onResume() {
        super.onResume()
        mExoPlayer.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        // Playback pauses whenever the dialog leaves the foreground and continues from the same
        // position in the next onResume.
        mExoPlayer.playWhenReady = false
    }

    override fun onDestroyView() {
        // The player is released together with the view, and if the view is created again,
        // onViewCreated builds a new player.
        mExoPlayer.release()
        super.onDestroyView()
    }
}
