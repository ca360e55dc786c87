/*
 * OkHttp interceptor that adds X-Debug-Auth: 1 to each request while the store's debug switch is
 * on.
 */
package interceptors

import credentials.CredentialStore
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Marks requests for the server's debug authorization while the store's switch is on.
 */
class AuthInterceptor(private val credentialStore: CredentialStore) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The switch is read on every request, so toggling it affects the next call.
        if (!credentialStore.isDebugAuthEnabled()) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("X-Debug-Auth", "1").build())
    }
}
