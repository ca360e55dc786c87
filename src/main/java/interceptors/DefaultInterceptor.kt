/*
 * Adds Accept: application/json to every request, replacing any Accept header already set.
 */
package interceptors

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Asks every API call for JSON.
 */
class DefaultInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
}
