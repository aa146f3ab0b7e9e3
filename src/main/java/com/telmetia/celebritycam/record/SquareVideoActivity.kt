/*
 * Shows a just-recorded video in a looping player with a progress bar and offers saving, sharing
 * and discarding it. On creation it prepares an empty destination file under
 * Constant.cameraFilePath and copies the recorded file there on an IO thread. Only after that copy
 * succeeds does it prepare the player, and the player plays the original path. A main-looper
 * Handler drives the progress bar: the player listener posts the first tick once playback is
 * ready, each tick reposts itself while playWhenReady holds, and onPause stops both. mIsSaved, set
 * by saveVideo, decides whether the camera button deletes the files before it finishes the
 * activity and broadcasts the finish action.
 */
package com.telmetia.celebritycam.record

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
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
import java.io.File

class SquareVideoActivity : AppCompatActivity() {

    /**
     * Holds only the initial copy subscription, so that onDestroy can clear it; the save and
     * delete subscriptions are not added here.
     */
    private val mCompositeDisposable = CompositeDisposable()
    private var mNeedShowAiError = false
    /**
     * Path of the recorded source video from the launching intent. If the extra is missing, the
     * copy fails, the player is never set up and deleteTempVideo returns early.
     */
    private var mVideoPath: String? = null
    private lateinit var mExoPlayer: ExoPlayer
    /**
     * Absolute path of the copy under Constant.cameraFilePath. Save, share and the Instagram
     * dialog use it, while playback and the full-screen view use mVideoPath.
     */
    private lateinit var mExternalPath: String
    /**
     * Becomes true only after saveVideo succeeds; while it is false, deleteTempVideo removes both
     * the source and the copy.
     */
    private var mIsSaved: Boolean = false

    private lateinit var mHandler: Handler
    /**
     * Last player position in milliseconds, written on each progress tick.
     */
    private var mCurrentPosition: Long = 0
    /**
     * Delay in milliseconds between progress ticks.
     */
    private val TIME = 41L

    /**
     * Keys for the extras read from the launching intent.
     */
    companion object {
        const val VIDEO_PATH = "com.telmetia.supercam.main.VIDEO_PATH"
        const val NEED_SHOW_AI_ERROR = "com.telmetia.supercam.main.NEED_SHOW_AI_ERROR"
        const val ERROR_STR = "com.telmetia.supercam.main.ERROR_STR"
    }


    /**
     * Handles progress ticks (what == 0). It converts the position to a 0–100 value with Long
     * integer division, so 2500 ms of a 10000 ms video gives 25, then reposts itself after TIME.
     * The chain ends when playWhenReady is false at a tick or when onPause drops pending messages.
     * It returns true so the message counts as handled.
     */
    private val mVideoCallback = Handler.Callback { message ->
        if (message != null && message.what == 0 && mExoPlayer.playWhenReady) {
            val progress = mExoPlayer.currentPosition * 100 / mExoPlayer.duration
            val progressBar = findViewById<ProgressBar>(R.id.square_video_progress_view)
            progressBar.progress = progress.toInt()
            mCurrentPosition = mExoPlayer.currentPosition
            mHandler.sendEmptyMessageDelayed(0, TIME)
        }

        true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The keep-screen-on flag is set before super.onCreate and stays for the activity's whole
        // lifetime.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_square_result)
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"))
        mVideoPath = intent.getStringExtra(VIDEO_PATH)
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(this)
        // The name comes from MiscUtil.getCurrentDate; a file that already has this name is
        // replaced below.
        val fileName: String = "celebritycam_" + MiscUtil.getCurrentDate() + ".mp4"
        mExternalPath = File(Constant.cameraFilePath, fileName).absolutePath
        val file = File(mExternalPath)
        // Ensures an empty file exists at mExternalPath: it creates missing parent directories, or
        // it deletes a leftover file of the same name, and then creates the file. saveVideo relies
        // on a zero length to tell that no copy has landed yet.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
            file.createNewFile()
        } else if (file.exists()) {
            file.delete()
            file.createNewFile()
        } else {
            file.createNewFile()
        }
        //保存到SD卡
        copyFileToSDCard()
        findViewById<PlayerView>(R.id.square_video_play_view).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.square_video_progress_view).visibility = View.VISIBLE
        //record_lens_count 加 1
        KeyValueUtil.put("record_lens_count", KeyValueUtil.getInt("record_lens_count") + 1)
        // Resets the stored WAIT_time value to zero each time a result is shown.
        KeyValueUtil.put("WAIT_time", 0L)
        // Close only finishes the activity; unlike the camera button, it deletes nothing and sends
        // no broadcast.
        findViewById<AppCompatImageButton>(R.id.square_video_close).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v : View?) {
                // Each button acts only when FastClickUtil.isNotFastClick returns true.
                if (FastClickUtil.isNotFastClick()) {
                    finish()
                }
            }
        })
        // Created here, inside onCreate, because the player listener and the tick callback both
        // post to it. initPlayerView arrives through a main-thread post, so it always runs after
        // this line.
        mHandler = Handler(Looper.getMainLooper(), mVideoCallback)
        findViewById<AppCompatTextView>(R.id.square_video_save).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v : View?) {
                if (FastClickUtil.isNotFastClick()) {
                    saveVideo()
                }
            }
        })
        findViewById<AppCompatImageView>(R.id.square_result_camera_view).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v : View?) {
                if (FastClickUtil.isNotFastClick()) {
                    deleteTempVideo()
                }
            }
        })
        findViewById<AppCompatTextView>(R.id.square_share_snapchat).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v : View?) {
                if (FastClickUtil.isNotFastClick()) {
                    shareToSnapChat()
                }
            }
        })
        findViewById<AppCompatTextView>(R.id.square_share_instagram).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v : View?) {
                if (FastClickUtil.isNotFastClick()) {
                    // Passes the copy at mExternalPath to the dialog, not the recorded source.
                    ShareToInstagramDialogFragment(mExternalPath, "", 0).show(supportFragmentManager, "ShareToInstagramDialogFragment")
                }
            }
        })
        findViewById<AppCompatTextView>(R.id.square_video_share).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v : View?) {
                if (FastClickUtil.isNotFastClick()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        val videoURI = FileProvider.getUriForFile(this@SquareVideoActivity, "com.telmetia.celebritycam.fileprovider", File(mExternalPath))
                        intent.putExtra(Intent.EXTRA_STREAM, videoURI)
                        intent.setDataAndType(videoURI, "video/mp4")
                        // resolveActivity checks that some app can take the send intent before the
                        // chooser opens; otherwise a failure toast is shown.
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(Intent.createChooser(intent, resources.getString(R.string.share)))
                        } else {
                            ToastUtil.showFailToast(this@SquareVideoActivity, "Message Not Installed")
                        }
                    } else {
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(mExternalPath)))
                        intent.setDataAndType(Uri.fromFile(File(mExternalPath)), "video/mp4")
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(Intent.createChooser(intent, resources.getString(R.string.share)))
                        } else {
                            ToastUtil.showFailToast(this@SquareVideoActivity, "Message Not Installed")
                        }
                    }

                }

            }

        })
        // When the caller flags an error, the ERROR_STR text is shown once as a failure toast.
        mNeedShowAiError = intent.getBooleanExtra(NEED_SHOW_AI_ERROR, false)
        if (mNeedShowAiError) {
            ToastUtil.showFailToast(this, intent.getStringExtra(ERROR_STR))
        }
    }

    /**
     * copy mp4文件 到 mExternalPath
     */
    private fun copyFileToSDCard() {

        // Copies on an IO thread and handles the result on the main thread. On success it logs two
        // analytics events from CelelbrityCamApplication fields and then starts the player. On
        // failure it only prints and logs, so no playback starts.
        mCompositeDisposable.add(Observable.fromCallable {
            FileUtils.copyFile(File(mVideoPath), File(mExternalPath))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Logger.d("保存视频 到 $mExternalPath 成功")
                    FlurryUtil.logRecordCount(CelelbrityCamApplication.mRecordMode, CelelbrityCamApplication.mRecordContent)
                    FlurryUtil.logRecordResource(CelelbrityCamApplication.mCurrentMode, CelelbrityCamApplication.mCurrentResourceName)
                    initPlayerView(mVideoPath)
                }, {
                    it.printStackTrace()
                    Logger.d("保存视频 到 $mExternalPath 失败")
                }))
    }


    /**
     * 点击相机按钮，如果没有保存过则删除之前存储的MP4
     */
    private fun deleteTempVideo() {
        // Without a source path there is nothing to delete, and the activity stays open.
        if (null == mVideoPath) {
            return
        }
        // The delete runs on an IO thread with no observeOn, so both outcomes call finish and send
        // the FINISH_ACTION local broadcast from that thread. The activity closes whether or not
        // deletion succeeded.
        Observable.fromCallable {
            // A saved video is kept: when mIsSaved is true, both files stay on disk.
            if (!mIsSaved) {
                val file = File(mVideoPath)
                val externalFile = File(mExternalPath)
                if (file.exists()) {
                    file.delete()
                }
                if (externalFile.exists()) {
                    externalFile.delete()
                }
            }
        }.subscribeOn(Schedulers.io())
                .subscribe({
                    Logger.d("删除视频 成功")
                    finish()
                    LocalBroadcastManager.getInstance(CelelbrityCamApplication.instance).sendBroadcast(Intent("com.telmetia.celebritycam.record.FINISH_ACTION"))
                }, {
                    it.printStackTrace()
                    Logger.d("删除视频 失败")
                    finish()
                    LocalBroadcastManager.getInstance(CelelbrityCamApplication.instance).sendBroadcast(Intent("com.telmetia.celebritycam.record.FINISH_ACTION"))

                })
    }

    /**
     * 保存到相册
     */
    private fun saveVideo() {
        // Copies on an IO thread only when needed. Back on the main thread it marks the video
        // saved and asks the media scanner to index the copy.
        Observable.fromCallable {
            val externalFile = File(mExternalPath)
            // Copies when nothing, or only the empty file onCreate left, is at mExternalPath.
            if (externalFile.length() == 0L) {
                FileUtils.copyFile(File(mVideoPath), File(mExternalPath))
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Set only here, so a failed copy leaves the video deletable by the camera
                    // button.
                    mIsSaved = true
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(mExternalPath))))
                    ToastUtil.showSuccessToast(this, getString(R.string.s_saved))
                    Logger.d("保存视频 到 $mExternalPath 成功")

                }, {
                    it.printStackTrace()
                    Logger.d("保存视频 到 $mExternalPath 失败")
                })
    }

    override fun onResume() {
        super.onResume()
        Logger.d("onResume")
        // Changing playWhenReady makes the listener's onPlayerStateChanged fire. Once the state is
        // STATE_READY, that restarts the progress ticks that onPause stopped.
        mExoPlayer.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        Logger.d("onPause")
        // Passing zero for both animations suppresses the transition animation.
        overridePendingTransition(0, 0)
        mExoPlayer.playWhenReady = false
        // Drops any queued tick, so no progress update runs while paused.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onBackPressed() {
        finish()
    }

    private fun shareToSnapChat() {
        // getPackageInfo throws when the Snapchat package is absent, which leaves installed false.
        var installed = false
        try {
            packageManager.getPackageInfo("com.snapchat.android", 0)
            installed = true
        } catch (e: Exception) {
        }
        if (!installed) {
            ToastUtil.showFailToast(this, "Snapchat Not Installed")
            return
        }

        try {
            // Shares the copy at mExternalPath; any exception thrown here becomes a failure toast.
            SnapchatShareDelegate(this).shareVideo(mExternalPath, null, "https://share.app.example/", null)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showFailToast(this, "Failed to share.")
        }
    }

    override fun onDestroy() {
        // Clears the copy subscription before the player is released, so its success callback
        // cannot call initPlayerView on a released player.
        mCompositeDisposable.clear()
        mExoPlayer.release()
        super.onDestroy()
    }

    /**
     * 初始化视频View
     */
    private fun initPlayerView(videoPath: String?) {
        // Does nothing for a null path. The path is parsed as a URI and wrapped in
        // LoopingMediaSource so playback repeats. playWhenReady is set before prepare, so playback
        // starts as soon as the source is ready.
        if (videoPath != null) {
            findViewById<PlayerView>(R.id.square_video_play_view).player = mExoPlayer
            val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "supercam"))
            val videoSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoPath))
            mExoPlayer.playWhenReady = true
            mExoPlayer.prepare(LoopingMediaSource(videoSource))
            // A listener is added on each call; copyFileToSDCard calls this once per onCreate.
            mExoPlayer.addListener(object : Player.EventListener {
                override fun onLoadingChanged(isLoading: Boolean) {
                    super.onLoadingChanged(isLoading)

                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    super.onPlayerStateChanged(playWhenReady, playbackState)
                    // Posts the first progress tick when playback becomes ready while playing; the
                    // tick callback then keeps itself going.
                    if (playWhenReady && playbackState == Player.STATE_READY) {
                        Logger.d("Exoplayer  onPlayerStateChanged")
                        Logger.d("Exoplayer mExoPlayer?.duration=${mExoPlayer.duration} mExoPlayer?.currentPosition=${mExoPlayer.currentPosition}")
                        mHandler.sendEmptyMessageDelayed(0, TIME)
                    }
                }
            })

            // Tapping the video opens FullVideoActivity for a result with request code 1001. It
            // passes the source path and sets the square flag.
            findViewById<PlayerView>(R.id.square_video_play_view).setOnClickListener(object :View.OnClickListener {
                override fun onClick(v : View?) {
                    if (FastClickUtil.isNotFastClick()) {
                        val intent = Intent(this@SquareVideoActivity, FullVideoActivity::class.java)
                        intent.putExtra("com.telmetia.celebritycam.main.VIDEO_PATH", mVideoPath)
                        intent.putExtra("com.telmetia.celebritycam.record.SQUARE_VIDEO", true )
                        startActivityForResult(intent, 1001)
                        overridePendingTransition(R.anim.scale_out, R.anim.scale_in)
                    }
                }
            })
        }
    }
}
