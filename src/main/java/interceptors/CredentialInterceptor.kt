/*
 * OkHttp interceptor that adds a Bearer Authorization header built from the stored access token.
 */
package interceptors

import credentials.CredentialStore
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the user's access token, once there is one.
 */
class CredentialInterceptor(private val credentialStore: CredentialStore) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Read on every request; with no stored token the request goes out unchanged.
        val token = credentialStore.getToken() ?: return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }
}
