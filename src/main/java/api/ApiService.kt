/*
 * Retrofit API whose one call posts the push token as the request body.
 */
package api

import io.reactivex.rxjava3.core.Completable
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    @POST("push-token")
    fun sendPushToken(@Body token: String): Completable
}
