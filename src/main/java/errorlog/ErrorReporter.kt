/*
 * Turns HTTP failures into error reports and posts them to a separate log collector service.
 * handleHttpError is the entry point. createErrorReport keeps only status 500 and builds the
 * report from three parts: a subdomain cut out of the API base address, the request URL joined
 * with the HTTP message, and the client ID from the credential store. sendErrorReport then sends
 * the report through a Retrofit service that is built lazily, on the IO scheduler, and ignores the
 * response.
 */
package errorlog

import app.BuildConfig
import credentials.CredentialStore
import io.reactivex.rxjava3.schedulers.Schedulers
import model.ErrorReport
import ru.obterel.android.network.deprecated.LogMethods
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ErrorReporter(
    private val credentialStore: CredentialStore
) {

    /**
     * Built on first access only, so no client exists unless a 500 is reported; Kotlin's default
     * lazy is synchronized, so concurrent first calls share one instance.
     */
    private val logService: LogMethods by lazy {
        createLogService()
    }

    private fun createLogService(): LogMethods {
        return Retrofit.Builder()
            .client(
                OkHttpClient.Builder()
                    .addInterceptor(
                        HttpLoggingInterceptor().apply {
                            // Request and response bodies are logged in debug builds; release
                            // builds log nothing.
                            level = if (BuildConfig.DEBUG) {
                                HttpLoggingInterceptor.Level.BODY
                            } else {
                                HttpLoggingInterceptor.Level.NONE
                            }
                        }
                    )
                    .build()
            )
            .baseUrl("https://log-collector.example/")
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(LogMethods::class.java)
    }

    private fun createErrorReport(e: HttpException): ErrorReport? {
        // Only status 500 yields a report; any other code returns null, and handleHttpError then
        // returns early.
        return when (e.code()) {
            500 -> {
                // Worked example: "//" is found at index 6 and the first dot at index 18, so
                // substring(8, 18) yields "app-mobile".
                val indexOfProtocol = "https://app-mobile.example/api/".indexOf("//")
                val indexOfDot = "https://app-mobile.example/api/".indexOf('.')
                val subdomain = "https://app-mobile.example/api/".substring(indexOfProtocol + 2, indexOfDot)
                val description = describeRequest(e)
                val clientId = credentialStore.getClientId()

                ErrorReport(
                    subdomain, "error", description, clientId
                )
            }

            else -> null
        }
    }

    private fun describeRequest(e: HttpException): String {
        return buildString {
            // If the exception has no response, the safe-call chain gives null, and toString
            // appends the text "null".
            append(e.response()?.raw()?.request?.url.toString())
            append(" ")
            append(e.message())
        }
    }

    // The lazy property's own getter already takes the JVM name getLogService.
    @JvmName("logServiceOrCreate")
    private fun getLogService(): LogMethods {
        return logService
    }

    private fun sendErrorReport(report: ErrorReport) {
        // subscribeOn moves the network call to the IO scheduler; the caller does not wait and
        // never sees the outcome.
        getLogService().logInternalServerError(report)
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

    fun handleHttpError(exception: HttpException) {
        val report = createErrorReport(exception) ?: return
        when (exception.code()) {
            500 -> sendErrorReport(report)
        }
    }
}
