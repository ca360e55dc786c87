/*
 * Sets the Cookie header to a session cookie holding the client id.
 */
package interceptors

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The server keeps the cart and the session under the client id, sent as the session cookie.
 */
class SessionInterceptor(private val clientId: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Cookie", "session=$clientId").build())
}
