package com.fenvaro.videoeditor.api

import com.fenvaro.videoeditor.vo.ThemeResponse

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {

    /**
     * The placeholder name must match the name given in the parameter annotation. The resource is
     * a relative path whose slashes stay unescaped.
     */
    @GET("VideoEditor-LanSong/{resources}")
    @Streaming
    suspend fun downloadThemeResources(@Path("resources", encoded = true) resource: String?): Response<ResponseBody>

    @Streaming
    @GET
    suspend fun downloadAudio(@Url url: String): Response<ResponseBody>

    /**
     * Same header map as the debug variant; only the config folder differs.
     */
    @GET("VideoEditor-LanSong/v2/theme_config.json")
    fun getThemes(@HeaderMap headerMap: Map<String, String>): Call<ThemeResponse>

    @GET("VideoEditor-LanSong/debug/theme_config.json")
    fun getThemesDebug(@HeaderMap headerMap: Map<String, String>): Call<ThemeResponse>

}
