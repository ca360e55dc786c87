/*
 * Adds the device's current time to each request as an X-Client-Time header.
 */
package interceptors

import okhttp3.Interceptor
import okhttp3.Response
import javax.inject.Inject

/**
 * Tells the server the device's clock, in milliseconds since the epoch.
 */
class TimeInterceptor @Inject constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header("X-Client-Time", System.currentTimeMillis().toString())
                .build()
        )
}
