/*
 * Builds and holds the Retrofit instances behind ApiService, one singleton for the whole app
 * obtained through instance. The main client adds HeadersInterceptor to every request, while the
 * OSS client sends requests without those headers, and both resolve against ApiAddress.base with
 * Gson and RxJava2 adapters. builtFor records the base the two instances were built for: create
 * and ossCreate compare it with the current base and call initConfig again when it differs.
 * setTimeout clears builtFor, which forces the same rebuild.
 */
package com.cymezo.idPhotoVerify.api

import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.util.AppLogger
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class HttpProvider {

    /**
     * lateinit is safe to read here because the constructor calls initConfig before any create can
     * run.
     */
    private lateinit var retrofit: Retrofit

    private lateinit var retrofitOSS: Retrofit

    /** The base both were built for; a changed ApiAddress.base builds them again. */
    private var builtFor: String? = null

    //日志拦截器: headers and bodies carry the user key and personal data, so only a debug build logs them
    private val logInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
        setLevel(if (AppLogger.isDebug()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
    }

    /**
     * One shared object serves every main client that initConfig builds.
     */
    object HeadersInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {

            val request = chain.request()

            // the user key is read again for every request
            val builder = request.newBuilder()
                .addHeader("App-Key", "YOUR_APP_KEY")
                .addHeader("Client-Type", "huawei")
                .addHeader("User-Key", AppConfig.userKey)
                .addHeader("Software-Version", "1.0.2")
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("Connection", "close")

            return chain.proceed(builder.build())
        }
    }


    /**
     * The value is in milliseconds: 30 * 1000 = 30000, so 30 s each for connect, read and write.
     */
    private var timeout: Long = 30 * 1000L

    private fun headersInterceptor() = HeadersInterceptor

    private fun initConfig() {
        // builtFor is set first; create and ossCreate compare against it to decide whether to
        // rebuild.
        builtFor = ApiAddress.base
        retrofit = Retrofit.Builder()
            .baseUrl(ApiAddress.base)
            .client(okHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        retrofitOSS = Retrofit.Builder()
            .baseUrl(ApiAddress.base)
            .client(okHttpClientOSS())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()


    }

    private fun okHttpClient(): OkHttpClient {
        return OkHttpClient().newBuilder().apply {
            // Interceptors run in the order they are added, so the log interceptor below sees the
            // headers this one has added.
            addInterceptor(headersInterceptor())
            connectTimeout(timeout, TimeUnit.MILLISECONDS)
            readTimeout(timeout, TimeUnit.MILLISECONDS)
            writeTimeout(timeout, TimeUnit.MILLISECONDS)
            // A connection failure reaches the Observable as an error and is not retried; the OSS
            // client keeps OkHttp's default.
            retryOnConnectionFailure(false)
            addInterceptor(logInterceptor)
        }.build()
    }

    // client for object storage uploads, sent without the API headers
    private fun okHttpClientOSS(): OkHttpClient {
        return OkHttpClient().newBuilder().apply {
            connectTimeout(timeout, TimeUnit.MILLISECONDS)
            readTimeout(timeout, TimeUnit.MILLISECONDS)
            writeTimeout(timeout, TimeUnit.MILLISECONDS)
            addInterceptor(logInterceptor)
        }.build()

    }

    constructor() {
        AppLogger.debug("http init")
        initConfig()
    }

    companion object {
        @Volatile
        private var sInstance: HttpProvider? = null


        val instance: HttpProvider
            get() {
                // The check is repeated inside the lock so two threads racing here build only one
                // HttpProvider.
                if (sInstance == null)
                    synchronized(this) {
                        if (sInstance == null)
                            HttpProvider().let { sInstance = it }
                    }

                return sInstance!!
            }


    }


    /**
     * Synchronized on this provider, so a rebuild in create or ossCreate cannot interleave with
     * the other's rebuild or create.
     */
    @Synchronized
    fun <T> ossCreate(service: Class<T>): T {
        if (builtFor != ApiAddress.base) initConfig()
        return retrofitOSS.create(service)
    }


    /**
     * timeout is read only while initConfig builds the clients, so the clients are built again by
     * the next create or ossCreate.
     */
    fun setTimeout(time: Long): HttpProvider {
        // Returns this for chaining, as in
        // instance.setTimeout(60000).create(ApiService::class.java), which builds the clients with
        // 60 s timeouts.
        timeout = time
        builtFor = null
        return this
    }

    @Synchronized
    fun <T> create(service: Class<T>): T {
        if (builtFor != ApiAddress.base) initConfig()
        return retrofit.create(service)
    }


}
