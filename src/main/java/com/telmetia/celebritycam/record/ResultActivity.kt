/*
 * Shows a just-recorded video and lets the user keep, share or discard it. On creation it reserves
 * an empty, date-named mp4 under Constant.cameraFilePath and copies the recorded file there on an
 * IO thread. Looping playback of the recorded file starts only after that copy succeeds. A
 * main-looper Handler then polls the ExoPlayer every 41 ms to drive the progress bar; the player's
 * ready state starts this loop and onPause stops it. Saving marks the copy as kept so that
 * discarding no longer deletes it, and the share actions always hand over the copy, not the
 * recorded file.
 */
package com.telmetia.celebritycam.record

import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.telmetia.celebritycam.R
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.main.ShareToInstagramDialogFragment
import com.telmetia.celebritycam.main.SnapchatShareDelegate
import com.telmetia.celebritycam.utils.FastClickUtil
import com.telmetia.celebritycam.utils.FlurryUtil
import com.telmetia.celebritycam.utils.KeyValueUtil
import com.telmetia.celebritycam.utils.ToastUtil
import com.faceunity.utils.Constant
import com.faceunity.utils.FileUtils
import com.faceunity.utils.MiscUtil
import com.githang.statusbar.StatusBarCompat
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_result.*
import java.io.File

class ResultActivity : AppCompatActivity() {
    /**
     * Holds the copy started in onCreate; onDestroy clears it, so the result of a copy still
     * running when the screen closes is dropped.
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Absolute path of the date-named copy; save and every share action use this file, while
     * playback uses mVideoPath.
     */
    private lateinit var mExternalPath: String
    private lateinit var mExoPlayer: ExoPlayer
    /**
     * Path of the recorded video taken from the VIDEO_PATH extra; initPlayerView does nothing when
     * it is null.
     */
    private var mVideoPath: String? = null
    /**
     * Set only by a successful saveVideo; once true, deleteTempVideo keeps both files.
     */
    private var mIsSaved = false
    private var mCurrentPosition = 0L

    /**
     * Delay between progress updates: 33 + 8 = 41 ms.
     */
    private val TIME = 33 + 8L

    override fun onCreate(savedInstanceState: Bundle?) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"))
        mVideoPath = intent.getStringExtra(VIDEO_PATH)
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this)
        // The name depends only on MiscUtil.getCurrentDate(), so two results made with the same
        // date string target the same file, and the branch below replaces the earlier one.
        val nameStr = "celebritycam_${MiscUtil.getCurrentDate()}.mp4"
        mExternalPath = File(Constant.cameraFilePath, nameStr).absolutePath
        val file = File(mExternalPath)
        // Every branch leaves an empty file at mExternalPath: missing folders are created first,
        // and an existing file of the same name is deleted and recreated.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
            file.createNewFile()
        } else {
            if (file.exists()) {
                file.delete()
                file.createNewFile()
            } else {
                file.createNewFile()
            }
        }
        // Runs asynchronously; the views below are shown at once, but the player is attached only
        // when the copy finishes.
        copyFileToSDCard()
        video_play_view.visibility = View.VISIBLE
        video_progress_view.visibility = View.VISIBLE
        //用于记录当前用户录制视频总数
        var count = KeyValueUtil.getInt("record_lens_count")
        KeyValueUtil.put("record_lens_count", ++count)
        KeyValueUtil.put("WAIT_time", 0L)

        // Each click handler acts only when FastClickUtil.isNotFastClick() returns true.
        video_close.setOnClickListener { if (FastClickUtil.isNotFastClick()) finish() }
        // The copy's result is delivered through the main looper after onCreate returns, so this
        // assignment happens before the player listener or the progress loop can post to the
        // handler.
        mHandler = Handler(Looper.getMainLooper(), mVideoCallback)
        video_save.setOnClickListener { if (FastClickUtil.isNotFastClick()) saveVideo() }

        // Discards the result through deleteTempVideo, which also closes this screen.
        result_camera_view.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                deleteTempVideo()
            }
        }
        share_snapchat.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                shareToSnapChat()
            }
        }
        share_instagram.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                ShareToInstagramDialogFragment(mExternalPath, "", 0).show(
                    supportFragmentManager,
                    "ShareToInstagramDialogFragment"
                )
            }
        }
        video_share.setOnClickListener {
            if (FastClickUtil.isNotFastClick()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    val videoUri = FileProvider.getUriForFile(
                        this,
                        "com.telmetia.celebritycam.fileprovider",
                        File(mExternalPath)
                    )
                    intent.putExtra(Intent.EXTRA_STREAM, videoUri)
                    intent.setDataAndType(videoUri, "video/mp4");
                    // resolveActivity returns null when no installed app accepts a video/mp4 send;
                    // a failure toast is then shown instead of the chooser.
                    if (intent.resolveActivity(packageManager) != null) {
                        this.startActivity(Intent.createChooser(intent, this.resources.getString(R.string.share)))
                    } else {
                        ToastUtil.showFailToast(this, "Message Not Installed")
                    }
                } else {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(mExternalPath)))
                    intent.setDataAndType(Uri.fromFile(File(mExternalPath)), "video/mp4")
                    if (intent.resolveActivity(packageManager) != null) {
                        this.startActivity(Intent.createChooser(intent, this.resources.getString(R.string.share)))
                    } else {
                        ToastUtil.showFailToast(this, "Message Not Installed")
                    }
                }
            }
        }
        mNeedShowAiError = intent.getBooleanExtra(NEED_SHOW_AI_ERROR, false)
    }


    /**
     * Copies the recorded file to mExternalPath on an IO thread and handles the result on the main
     * thread. On success it logs the record counts from the application's static mode and resource
     * fields, then starts playback. On failure it only logs, so the player is never attached and
     * the progress bar stays at its initial value.
     */
    private fun copyFileToSDCard() {
        mCompositeDisposable.add(Observable.fromCallable {
            FileUtils.copyFile(File(mVideoPath), File(mExternalPath))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            Logger.d("保存视频 到 $mExternalPath 成功")
            FlurryUtil.logRecordCount(
                CelelbrityCamApplication.mRecordMode, CelelbrityCamApplication.mRecordContent
            )
            FlurryUtil.logRecordResource(
                CelelbrityCamApplication.mCurrentMode, CelelbrityCamApplication.mCurrentResourceName
            )
            initPlayerView(mVideoPath)
        }, {
            it.printStackTrace()
            Logger.d("保存视频 到 $mExternalPath 失败")
        }))
    }

    /**
     * Does nothing when mVideoPath is null. Otherwise the files are removed on an IO thread, and
     * then, whether or not deletion threw, the activity finishes and a FINISH_ACTION local
     * broadcast is sent.
     */
    private fun deleteTempVideo() {
        if (null != mVideoPath) {
            Observable.fromCallable {
                // After a save, both files are left in place.
                if (!mIsSaved) {
                    val file = File(mVideoPath)
                    val saveFile = File(mExternalPath)
                    if (file.exists()) {
                        file.delete()
                    }
                    if (saveFile.exists()) {
                        saveFile.delete()
                    }
                }
            }.subscribeOn(Schedulers.io()).subscribe({
                Logger.d("删除视频 成功")
                finish()
                LocalBroadcastManager.getInstance(CelelbrityCamApplication.instance)
                    .sendBroadcast(Intent("com.telmetia.celebritycam.record.FINISH_ACTION"))
            }, {
                it.printStackTrace()
                Logger.d("删除视频 失败")
                finish()
                LocalBroadcastManager.getInstance(CelelbrityCamApplication.instance)
                    .sendBroadcast(Intent("com.telmetia.celebritycam.record.FINISH_ACTION"))
            })

        }
    }

    /**
     * Makes sure the copy has content, then on the main thread marks it saved, asks the media
     * scanner to index it and shows a success toast. On failure nothing is marked and only a log
     * line is written, so a later discard still deletes the files.
     */
    private fun saveVideo() {
        Observable.fromCallable {
            // onCreate always creates this file empty, so the copy runs again when the first one
            // left it empty or the file has been removed since then.
            if (File(mExternalPath).length() == 0L) {
                FileUtils.copyFile(File(mVideoPath), File(mExternalPath))
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mIsSaved = true
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(mExternalPath))))
                ToastUtil.showSuccessToast(this, getString(R.string.s_saved))
                Logger.d("保存视频 到 $mExternalPath 成功")
            }, {
                it.printStackTrace()
                Logger.d("保存视频 到 $mExternalPath 失败")
            })

    }

    /**
     * Main-looper handler that runs mVideoCallback; it is assigned in onCreate, after the field
     * initializers have created mVideoCallback.
     */
    private lateinit var mHandler: Handler

    // Updates the progress bar while the video plays and reschedules itself
    private val mVideoCallback = Handler.Callback {
        when (it.what) {
            0 -> {
                if (mExoPlayer.playWhenReady) {
                    // Percent played, computed on integer milliseconds: at 1500 ms into a 6000 ms
                    // clip, 1500 * 100 / 6000 = 25.
                    val percent = mExoPlayer.currentPosition * 100 / mExoPlayer.duration
                    video_progress_view.progress = percent.toInt()
                    mCurrentPosition = mExoPlayer.currentPosition
                    // The loop reschedules itself only while playWhenReady is true; once playback
                    // pauses, the next message ends the loop until the player reports ready again.
                    mHandler.sendEmptyMessageDelayed(0, TIME)
                }
            }
        }
        return@Callback true
    }

    override fun onResume() {
        super.onResume()
        Logger.d("onResume")
        // Changing playWhenReady makes the player call onPlayerStateChanged again; in the ready
        // state this restarts the progress loop that onPause cleared.
        mExoPlayer.playWhenReady = true

    }

    override fun onPause() {
        super.onPause()
        Logger.d("onPause")
        overridePendingTransition(0, 0)
        mExoPlayer.playWhenReady = false
        // Drops any pending progress message so the loop does not run while the screen is hidden.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onBackPressed() {
        // Stops and releases the player before finishing; onDestroy releases it again.
        mExoPlayer.stop()
        mExoPlayer.release()
        finish()
    }

    private fun shareToSnapChat() {
        // getPackageInfo throws when the com.snapchat.android package is absent; the exception
        // becomes null, which leads to the not-installed toast.
        val packageInfo: PackageInfo? = try {
            packageManager.getPackageInfo("com.snapchat.android", 0)
        } catch (e: Exception) {
            null
        }
        if (packageInfo == null) {
            ToastUtil.showFailToast(this, "Snapchat Not Installed")
        } else {
            try {
                // Shares the copy at mExternalPath; any exception from the share helper ends in a
                // failure toast rather than a crash.
                val snapchatShareDelegate = SnapchatShareDelegate(this)
                snapchatShareDelegate.shareVideo(
                    mExternalPath,
                    null,
                    "https://get.app.example/",
                    null
                )
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtil.showFailToast(this, "Failed to share.")
            }
        }
    }

    companion object {
        /**
         * Keys that onCreate reads from the starting intent: VIDEO_PATH holds the recorded file
         * path and NEED_SHOW_AI_ERROR holds a boolean flag.
         */
        const val VIDEO_PATH = "com.telmetia.supercam.main.VIDEO_PATH"
        const val ERROR_STR = "com.telmetia.supercam.main.ERROR_STR"
        const val NEED_SHOW_AI_ERROR = "com.telmetia.supercam.main.NEED_SHOW_AI_ERROR"
    }

    private var mNeedShowAiError = false

    override fun onDestroy() {
        // Disposes a copy still in flight, so its callbacks do not run against destroyed views or
        // the released player.
        mCompositeDisposable.clear()
        mExoPlayer.release()
        super.onDestroy()
    }

    /**
     * Attaches the player to the view and starts looping playback of the file at videoPath;
     * onCreate's copy callback passes mVideoPath, the recorded file, not the copy.
     */
    private fun initPlayerView(videoPath: String?) {
        videoPath?.let {
            video_play_view.player = mExoPlayer
            val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "supercam"))
            val mediaSourceFactory = ExtractorMediaSource.Factory(dataSourceFactory)
            val videoSource = mediaSourceFactory.createMediaSource(Uri.parse(it))
            mExoPlayer.playWhenReady = true
            // LoopingMediaSource repeats the clip without end, so STATE_ENDED is not reached
            // during normal playback.
            val loopingMediaSource = LoopingMediaSource(videoSource)
            mExoPlayer.prepare(loopingMediaSource)
            mExoPlayer.addListener(object : Player.EventListener {

                override fun onLoadingChanged(isLoading: Boolean) {
                    super.onLoadingChanged(isLoading)
                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    super.onPlayerStateChanged(playWhenReady, playbackState)
                    when (playbackState) {
                        Player.STATE_IDLE -> {
                        }
                        Player.STATE_BUFFERING -> {
                        }
                        // Only the ready state with play requested starts the progress loop; the
                        // idle, buffering and ended states are ignored.
                        Player.STATE_READY -> {
                            if (playWhenReady) {
                                Logger.d("Exoplayer  onPlayerStateChanged")
                                Logger.d("Exoplayer mExoPlayer?.duration=${mExoPlayer.duration}" + " mExoPlayer?.currentPosition=${mExoPlayer.currentPosition}")
                                mHandler.sendEmptyMessageDelayed(0, TIME)
                            }
                        }
                        Player.STATE_ENDED -> {
                        }
                        else -> {
                        }
                    }
                }
            })

            video_play_view.setOnClickListener {
                if (FastClickUtil.isNotFastClick()) {
                    // Tapping the preview opens FullVideoActivity on the recorded file with
                    // SQUARE_VIDEO set to false, under request code 1001.
                    val intent = Intent(this, FullVideoActivity::class.java)
                    intent.putExtra("com.telmetia.celebritycam.main.VIDEO_PATH", mVideoPath)
                    intent.putExtra("com.telmetia.celebritycam.record.SQUARE_VIDEO", false)
                    startActivityForResult(intent, 1001)
                    overridePendingTransition(R.anim.scale_out, R.anim.scale_in)
                }
            }
        }
    }
}
