/*
 * Stamps each request with the client id and app version given at construction, replacing any
 * earlier values.
 */
package interceptors

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(private val clientId: String, private val appVersion: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header("X-Client-Id", clientId)
                .header("X-App-Version", appVersion)
                .build()
        )
}
