/*
 * Downloads animoji bundle archives and category icons over HTTP, unpacks each bundle into its own
 * folder under Constants.bundlePath and stores the resulting local paths in ObjectBox.
 * downloadAnimojis walks a list on the RxJava io scheduler and compares each item with its stored
 * copy. Items that still lack a local bundle path go to downloadAsync, which runs the blocking
 * download(AnimojiEntity) on this class's own thread pool. That call fetches the archive, checks
 * its length, unzips it with unzipFile, reads its JSON with parseJson, saves a rebuilt entity and
 * then posts an AnimojiChangedEvent. Every subscription is added to one CompositeDisposable, which
 * stop clears.
 */
package com.telmetia.celebritycam.utils

import com.telmetia.celebritycam.animoji.AnimojiChangedEvent
import com.telmetia.celebritycam.animoji.DownloadService
import com.telmetia.celebritycam.animoji.param.AnimojiJson
import com.telmetia.celebritycam.app.CelelbrityCamApplication
import com.telmetia.celebritycam.app.ObjectBox
import com.telmetia.celebritycam.entity.AnimojiCategoryEntity
import com.telmetia.celebritycam.entity.AnimojiEntity
import com.telmetia.celebritycam.entity.AnimojiEntity_
import com.google.gson.Gson
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile

import okhttp3.OkHttpClient
import okhttp3.Request

import org.greenrobot.eventbus.EventBus

import retrofit2.Retrofit

class SuperCamUtil {
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * Pool size grows with the core count: 8 cores give 8 * 6 + 1 = 49 threads. Each downloadAsync
     * call holds one thread for the whole blocking download, so this is also the number of
     * downloads that can run at the same time.
     */
    private val mExecutorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 6 + 1)
    private val mSchedulers = Schedulers.from(mExecutorService)
    private val animojiBox = ObjectBox.boxStore.boxFor(AnimojiEntity::class.java)
    private val mCategoryEntityBox = ObjectBox.boxStore.boxFor(AnimojiCategoryEntity::class.java)
    /**
     * One client serves both download methods. Connect, read and write each time out separately
     * after 30 seconds, and failed connections are retried.
     */
    private val mOkHttpClient: OkHttpClient = OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()

    /**
     * Blocks the calling thread and returns the archive path, or null when no archive could be
     * kept. The entity is saved to the box only after unzipping, with its local bundle and JSON
     * paths filled in.
     */
    fun download(animojiEntity: AnimojiEntity): String? {
        var r: Int

        // Retrofit refuses to build without a base URL. The request itself is given the entity's
        // full bundle URL.
        val retrofit = Retrofit.Builder().client(mOkHttpClient).baseUrl("https://ugc.example/").build()
        val service = retrofit.create(DownloadService::class.java)
        val bundleUrl = animojiEntity.bundleURL ?: return null
        // Everything after the last slash becomes the file name: ".../res/frog.zip" is stored as
        // bundlePath + "download/frog.zip".
        val name = bundleUrl.substring(bundleUrl.lastIndexOf("/") + 1)
        val path = Constants.bundlePath + "download/$name"
        val unzipPath = Constants.bundlePath + animojiEntity.bundleName + "/"
        var total: Long = 0
        try {
            val call = service.downloadFileWithDynamicUrlAsync(bundleUrl)
            val response = call.execute()
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    total = body.contentLength()
                    // The announced length is handed to the application instance, keyed by the
                    // URL, before any bytes are read.
                    CelelbrityCamApplication.instance.put(bundleUrl, total)
                    val input = body.byteStream()
                    val data = ByteArray(1024)
                    val file = File(path)
                    if (!file.exists()) {
                        file.parentFile.mkdirs()
                        file.createNewFile()
                    }
                    // A FileOutputStream opened this way truncates an existing file, so a leftover
                    // archive at the same path is overwritten rather than appended to.
                    val output = FileOutputStream(file)

                    // r holds the byte count of each read, so only the bytes actually read are
                    // written. The loop ends at -1. The streams are closed even when it throws.
                    try {
                        while (input.read(data).apply { r = this } != -1) {
                            output.write(data, 0, r)
                        }
                    } finally {
                        body.close()
                        output.flush()
                        output.close()
                    }
                } else {
                    return null
                }
            }
        } catch (e: Exception) {
            // Any failure, including one mid-stream, removes the partial file, so the existence
            // check below then returns null.
            e.printStackTrace()
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
        }
        // An unsuccessful HTTP response writes nothing and drops through to these checks. The
        // result then depends only on whatever file already sits at the path.
        val file = File(path)
        if (!file.exists() || file.length() == 0L) {
            return null
        }

        // A file shorter than the announced length is an incomplete download
        if (total > file.length()) {
            file.delete()
            return null
        }

        // unzipFile returns an absolute path with no trailing slash. For bundleName "frog" the
        // target bundlePath + "frog/" comes back as ".../frog", and the JSON is read from
        // ".../frog/frog.json".
        val unzipFilePath = unzipFile(path, unzipPath)
        var animojiEntity = animojiEntity
        if (unzipFilePath != null) {
            val bundleName = animojiEntity.bundleName
            val jsonPath = unzipFilePath + "/" + bundleName + ".json"
            // A missing or empty JSON file gives null, and the fields below then default to
            // multiFace true, hasBeauty true and type 0. A parse error from Gson is not caught
            // here and leaves download by throwing.
            val json = parseJson(File(jsonPath))
            animojiEntity = AnimojiEntity(
                    animojiEntity.id,
                    animojiEntity.bundleName,
                    animojiEntity.categoryId,
                    animojiEntity.icon,
                    animojiEntity.bundleURL,
                    "$unzipFilePath/${animojiEntity.bundleName}.bundle",
                    "$unzipFilePath/${animojiEntity.bundleName}.json",
                    animojiEntity.lockType,
                    animojiEntity.createdAt,
                    animojiEntity.updatedAt,
                    animojiEntity.isVisible,
                    animojiEntity.sort,
                    json?.multiFace ?: true,
                    json?.hasBeauty ?: true,
                    json?.type ?: 0
            )

            Logger.d(animojiEntity.bundleName + " 解压成功")
            animojiBox.put(animojiEntity)
            Logger.d(animojiEntity.bundleName + " 保存成功")

        }
        // The archive path is returned even when unzipping gave no folder and nothing was saved.
        return path
    }

    /**
     * Same fetch-and-verify steps as the entity download, but through the shared OkHttp client
     * directly, with no unzipping or saving. The file name from the URL is appended straight to
     * path, so path must end with a separator.
     */
    fun download(url: String, path: String): String? {
        var r: Int
        Logger.d("$url 开始下载")
        val name = url.substring(url.lastIndexOf("/") + 1)
        val newPath = "$path$name"
        var total: Long = 0
        try {
            val request = Request.Builder().url(url).build()
            val response = mOkHttpClient.newCall(request).execute()
            if (response.isSuccessful) {
                val body = response.body()
                if (body != null) {
                    total = body.contentLength()
                    CelelbrityCamApplication.instance.put(url, total)
                    val input = body.byteStream()
                    val data = ByteArray(1024)
                    val file = File(newPath)
                    if (!file.exists()) {
                        file.parentFile.mkdirs()
                        file.createNewFile()
                    }
                    val output = FileOutputStream(file)

                    try {
                        while (input.read(data).apply { r = this } != -1) {
                            output.write(data, 0, r)
                        }
                    } finally {
                        body.close()
                        output.flush()
                        output.close()
                    }
                } else {
                    return null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.d("$url 下载失败")
            val file = File(newPath)
            if (file.exists()) {
                file.delete()
            }
        }
        val file = File(newPath)
        if (!file.exists() || file.length() == 0L) {
            return null
        }
        if (total > file.length()) {
            file.delete()
            return null
        }
        return newPath
    }

    /**
     * Reads the whole file in one call, sizing the buffer from available(), and decodes it with
     * the platform default charset before handing it to Gson.
     */
    private fun parseJson(file: File): AnimojiJson? {
        if (!file.exists()) {
            return null
        }
        if (file.length() == 0L) {
            return null
        }

        val inputStream = FileInputStream(file)
        val buffer = ByteArray(inputStream.available())
        inputStream.read(buffer)
        inputStream.close()
        val result = String(buffer, Charset.defaultCharset())
        return Gson().fromJson(result, AnimojiJson::class.java)
    }

    /**
     * Extracts every entry of the archive below descDir and returns descDir as an absolute path.
     * It returns null only for an empty archive, which it also deletes.
     */
    private fun unzipFile(zipFilePath: String, descDir: String): String? {
        var inZip: InputStream? = null
        var out: OutputStream? = null
        val zipFile = File(zipFilePath)
        val descFile = File(descDir)
        if (!descFile.exists()) {
            descFile.mkdirs()
        }
        if (zipFile.length() == 0L) {
            zipFile.delete()
            return null
        }
        val zip = ZipFile(zipFile)
        // The separator is appended so that a sibling folder sharing the prefix, such as
        // ".../frog2" next to ".../frog/", fails the containment check below.
        val descCanonicalPath = descFile.canonicalPath + File.separator
        for (entry in zip.entries()) {
            val zipEntryName = entry.name
            // Skip macOS metadata entries
            if (zipEntryName.contains(".DS_Store")) {
                continue
            }
            if (zipEntryName.contains("MACOSX")){
                continue
            }
            val filePath = (descDir + zipEntryName).replace("\\*", "/")
            val file = File(filePath)
            // Only extract entries that resolve inside the target directory
            if (!file.canonicalPath.startsWith(descCanonicalPath)) {
                continue
            }
            inZip = zip.getInputStream(entry)
            val buffer = ByteArray(4096)
            // Creates the entry's parent folders. A directory entry "sub/" gives ".../frog/sub/",
            // whose text before the last slash, ".../frog/sub", is created here; the isDirectory
            // check then skips it, since there is nothing to copy.
            val path = filePath.substring(0, filePath.lastIndexOf('/'))

            val pathFile = File(path)
            if (!pathFile.exists()) {
                pathFile.mkdirs()
            }
            if (file.isDirectory) {
                continue
            }
            out = FileOutputStream(file)
            var c = inZip!!.read(buffer)
            while (c >= 0) {
                out!!.write(buffer, 0, c)
                c = inZip.read(buffer)
            }
            // Each entry's streams are closed before the next entry is opened.
            out!!.close()
            inZip.close()
        }
        inZip?.close()
        zip.close()
        inZip?.close()
        out?.close()

        return File(descDir).absolutePath
    }

    /**
     * Items with no stored row of the same bundleName are ignored, and items whose stored row
     * already has a local bundle path are not downloaded again. The lookup runs on the io
     * scheduler.
     */
    fun downloadAnimojis(list: List<AnimojiEntity>) {
        mCompositeDisposable.add(
                Observable.fromIterable(list)
                        .map {
                            val animojiEntity = animojiBox
                                    .query()
                                    .equal(AnimojiEntity_.bundleName, it.bundleName)
                                    .build()
                                    .findFirst()
                            animojiEntity?.let { oldEntity ->
                                if (oldEntity.bundleName.startsWith("facemoji_frog_Animoji")) {
                                    val json = Constants.bundlePath + "facemoji_frog_Animoji/facemoji_frog_Animoji.json"
                                    val animJson = parseJson(File(json))
                                    val newEntity = AnimojiEntity(
                                            oldEntity.id,
                                            oldEntity.bundleName,
                                            oldEntity.categoryId,
                                            oldEntity.icon,
                                            oldEntity.bundleURL,
                                            Constants.bundlePath + "facemoji_frog_Animoji/facemoji_frog_Animoji.bundle",
                                            json,
                                            oldEntity.lockType,
                                            oldEntity.createdAt,
                                            oldEntity.updatedAt,
                                            oldEntity.isVisible,
                                            oldEntity.sort,
                                            animJson?.multiFace ?: true,
                                            animJson?.hasBeauty ?: true,
                                            animJson?.type ?: 0
                                    )
                                    animojiBox.put(newEntity)
                                    EventBus.getDefault().post(AnimojiChangedEvent(oldEntity.bundleName))
                                } else if (oldEntity.localBundlePath == null) {
                                    // The item from the incoming list, not the stored row, is
                                    // downloaded, so its bundle URL and other fields are the ones
                                    // saved.
                                    downloadAsync(it)
                                }
                            }
                            // An exception in this map ends the whole stream, so items later in
                            // the list are not processed; the error callback only prints it.
                            Unit
                        }
                        .subscribeOn(Schedulers.io())
                        .subscribe({}, {
                            it.printStackTrace()
                        })
        )

    }

    /**
     * Each call is a separate subscription on the fixed pool, so several bundles download in
     * parallel. The event is posted only when download returns a path.
     */
    private fun downloadAsync(animojiEntity: AnimojiEntity) {
        mCompositeDisposable.add(Observable.just(animojiEntity)
                .subscribeOn(mSchedulers)
                .subscribe({
                    Logger.d(animojiEntity.bundleName + " 资源开始下载 " + animojiEntity.bundleURL)
                    val path = download(animojiEntity)
                    if (path != null) {
                        Logger.d(animojiEntity.bundleName + " 资源下载成功")
                        EventBus.getDefault().post(AnimojiChangedEvent(animojiEntity.bundleName))
                    } else {
                        Logger.d(animojiEntity.bundleName + " 资源下载失败")
                    }
                }, {
                    Logger.e(it, animojiEntity.bundleName + " 资源下载失败")
                })
        )
    }

    /**
     * Blocking variant that runs both icon downloads on the calling thread and saves the category
     * before returning.
     */
    fun downloadCategoryIcon(animojiCategoryEntity: AnimojiCategoryEntity) {
        Logger.d(animojiCategoryEntity.categoryName + " 资源开始下载")
        var categoryLocalPath = Constants.bundlePath + "download/category/"
        val file = File(categoryLocalPath)
        // A File built from a path with a trailing slash drops that slash, so the parent checked
        // here is the "download" folder. The category folder is also created when download creates
        // a missing file's parent folders.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
            file.mkdirs()
        }
        // The two icons are fetched one after the other on the calling thread. The entity is saved
        // even when both fail, and a failed icon keeps its previous local path. The path keeps its
        // trailing separator, so the icons land inside the category folder.
        val normalIconPath = download(animojiCategoryEntity.iconNormalUrl, categoryLocalPath)
        val pressedIconPath = download(animojiCategoryEntity.iconPressUrl, categoryLocalPath)
        if (null != normalIconPath) {
            animojiCategoryEntity.localNormalPath = normalIconPath
            Logger.d(animojiCategoryEntity.categoryName + " iconNormalUrl 资源下载成功")
        } else {
            Logger.d(animojiCategoryEntity.categoryName + " iconNormalUrl 资源下载失败")
        }
        if (null != pressedIconPath) {
            Logger.d(animojiCategoryEntity.categoryName + " iconPressUrl 资源下载成功")
            animojiCategoryEntity.localPressedPath = pressedIconPath
        } else {
            Logger.d(animojiCategoryEntity.categoryName + " iconPressUrl 资源下载失败")
        }
        mCategoryEntityBox.put(animojiCategoryEntity)
    }

    /**
     * Same steps as downloadCategoryIcon, run on the class's thread pool. The stream item and
     * animojiCategoryEntity are the same object. The closing success log follows the save whatever
     * the icon results were.
     */
    fun downloadAsync(animojiCategoryEntity: AnimojiCategoryEntity) {
        mCompositeDisposable.add(Observable.just(animojiCategoryEntity)
                .subscribeOn(mSchedulers)
                .subscribe({
                    Logger.d(animojiCategoryEntity.categoryName + " 资源开始下载")
                    var categoryLocalPath = Constants.bundlePath + "download/category/"
                    val file = File(categoryLocalPath)
                    if (!file.parentFile.exists()) {
                        file.parentFile.mkdirs()
                        file.mkdirs()
                    }
                    val normalIconPath = download(it.iconNormalUrl, categoryLocalPath)
                    val pressedIconPath = download(it.iconPressUrl, categoryLocalPath)
                    if (null != normalIconPath) {
                        it.localNormalPath = normalIconPath
                    } else {
                        Logger.d(animojiCategoryEntity.categoryName + " iconNormalUrl 资源下载失败")
                    }
                    if (null != pressedIconPath) {
                        it.localPressedPath = pressedIconPath
                    } else {
                        Logger.d(animojiCategoryEntity.categoryName + " iconPressUrl 资源下载失败")
                    }
                    mCategoryEntityBox.put(it)
                    Logger.d(animojiCategoryEntity.categoryName + " 资源下载成功")
                }, {
                    Logger.e(it, animojiCategoryEntity.categoryName + " 资源下载失败")
                })
        )
    }

    /**
     * clear disposes every current subscription but leaves the container usable, so later download
     * calls can still add new ones.
     */
    fun stop() {
        mCompositeDisposable.clear()
    }
}
