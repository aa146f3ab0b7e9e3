/*
 * @Streaming hands back the body unbuffered, so large files are read as a stream.
 */
package com.telmetia.celebritycam.animoji

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface DownloadService {
    @Streaming
    @GET
    fun downloadFileWithDynamicUrlAsync(@Url url: String): Call<ResponseBody>
}
