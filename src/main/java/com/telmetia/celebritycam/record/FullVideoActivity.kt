/*
 * Plays one video from an intent path full screen in an endless loop and shows its progress as a
 * percentage. When playback reaches the ready state, a main-looper handler starts polling the
 * position about every 41 ms. The poll loop stops on its own once playback is paused. Pause and
 * resume toggle playWhenReady. A tap closes the screen with a scale animation, and onDestroy
 * releases the player.
 */
package com.telmetia.celebritycam.record

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.utils.FastClickUtil
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_full_video.*

class FullVideoActivity : AppCompatActivity() {

    companion object {
        const val VIDEO_PATH = "com.telmetia.celebritycam.main.VIDEO_PATH"
        const val SQUARE_VIDEO = "com.telmetia.celebritycam.record.SQUARE_VIDEO"
    }

    private lateinit var mVideoPath: String
    private lateinit var mHandler: Handler
    // This is the poll delay in milliseconds, which gives about 24 progress updates a second.
    private val TIME = 41L
    private var mCurrentPosition = 0L
    private var mIsSquareVideo = false
    private val mVideoCallback = Handler.Callback {
        if (it != null) {
            // The loop reschedules only while playWhenReady is true, so pausing ends it without
            // extra cleanup.
            if (it.what == 0 && mExoPlayer != null && mExoPlayer!!.playWhenReady) {
                // Multiplying by 100 before dividing keeps integer division from rounding to 0.
                // For example, 3000 ms of 12000 ms gives 300000 / 12000 = 25.
                val position: Long = mExoPlayer!!.currentPosition * 100
                val videoProgress: Long = position / mExoPlayer!!.duration
                full_video_progress_view.progress = videoProgress.toInt()
                mCurrentPosition = mExoPlayer!!.currentPosition
                mHandler.sendEmptyMessageDelayed(0, TIME)
            }
        }
        true
    }
    private var mExoPlayer: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_full_video)
        // This throws if the caller left out VIDEO_PATH.
        mVideoPath = intent.getStringExtra(VIDEO_PATH)!!
        mIsSquareVideo = intent.getBooleanExtra(SQUARE_VIDEO, false)
        if (mIsSquareVideo) {
            // Fixed width derives the height from the video's aspect ratio, so a square video
            // spans the screen width.
            full_video_play_view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
        }
        // The handler is bound to the main looper so the callback can update the progress view
        // directly.
        mHandler = Handler(Looper.getMainLooper(), mVideoCallback)
        initPlayerView(mVideoPath)
    }

    private fun initPlayerView(video: String?) {
        if (video == null) {
            return
        }

        //实例化ExoplayerView
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this)
        full_video_play_view.player = mExoPlayer
        //为了使ExoPlayer播放远程资源或者本地资源，我们需要添加 DataSource
        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "celebritycam"))
        //扩展抽象到支持播放的视频资源类
        val videoSource = ExtractorMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(video))
        //是否准备就绪，false暂停，true播放
        mExoPlayer!!.playWhenReady = true
        // The source repeats without end, so playback never reaches the ended state and the
        // progress bar starts again at 0 on each pass.
        val loopingMediaSource = LoopingMediaSource(videoSource)
        //加载数据源，添加数据
        mExoPlayer!!.prepare(loopingMediaSource)
        //为ExoPlayer设置事件监听
        mExoPlayer!!.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                // ExoPlayer.STATE_READY:数据加载完成后将会有该状态回调
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    Logger.d("Exoplayer  onPlayerStateChanged")
                    // This starts the polling loop, and after onResume sets playWhenReady again it
                    // restarts it.
                    mHandler.sendEmptyMessageDelayed(0, TIME)
                }
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                super.onLoadingChanged(isLoading)
            }
        })
        full_video_play_view.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                finish()
            }
        }
    }

    override fun finish() {
        super.finish()
        // This is called after super.finish so the scale animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.scale_in, R.anim.scale_out)
    }
    override fun onResume() {
        super.onResume()
        Logger.d("onResume")
        mExoPlayer?.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        Logger.d("onPause")
        // A finishing screen keeps the scale transition that finish set.
        if (!isFinishing) overridePendingTransition(0, 0)
        // Pausing also ends the poll loop, because the callback reschedules only while
        // playWhenReady is true.
        mExoPlayer?.playWhenReady = false
        // This drops any queued poll so no progress update runs while the screen is hidden.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy and is not used after this point.
        mExoPlayer?.release()
        super.onDestroy()
    }
}
