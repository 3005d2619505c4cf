package app.network

import com.fenvaro.videoeditor.api.ApiService
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ApiClient {
    /** The setting that points the client at another content server (a local one in tests). */
    const val BASE_URL_PROPERTY = "videoeditor.api.base_url"

    /** The setting that points the media addresses (covers, music) at another server. */
    const val MEDIA_URL_PROPERTY = "videoeditor.media.base_url"

    /** Where theme covers and music files are fetched from, ending in "/". */
    @JvmStatic
    val mediaBaseUrl: String
        get() = System.getProperty(MEDIA_URL_PROPERTY) ?: "https://media.example/"

    private val builder: Retrofit.Builder

    /** The base address that apiService was made for. */
    @Volatile
    private var serviceBaseUrl: String? = null

    // 显式声明 JVM 字段并标记为 @Volatile
    @Volatile
    private var apiService: ApiService? = null

    init {
        // All three timeouts are 5 seconds, so a slower connect, read or write fails instead of
        // waiting.
        val client = OkHttpClient.Builder().run {
            connectTimeout(5, TimeUnit.SECONDS) // 连接超时时间
            readTimeout(5, TimeUnit.SECONDS)    // 读取数据超时时间
            writeTimeout(5, TimeUnit.SECONDS)   // 写入数据超时时间
            build()
        }
        val moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
        builder = Retrofit.Builder()
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(client)
    }

    fun getApiService(): ApiService {
        // The service is made again when the setting names another server.
        val baseUrl = System.getProperty(BASE_URL_PROPERTY) ?: "https://bucket.example/"
        // Double-checked locking: the volatile read skips the lock once set, and the second check
        // inside stops two threads from each creating a service.
        return apiService?.takeIf { serviceBaseUrl == baseUrl } ?: synchronized(this) {
            apiService?.takeIf { serviceBaseUrl == baseUrl }
                ?: builder.baseUrl(baseUrl).build().create(ApiService::class.java).also {
                    apiService = it
                    serviceBaseUrl = baseUrl
                }
        }
    }
}
