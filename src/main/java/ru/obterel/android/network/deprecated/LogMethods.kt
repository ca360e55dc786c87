/*
 * Retrofit call that posts an ErrorReport as JSON to the log endpoint.
 */
package ru.obterel.android.network.deprecated

import io.reactivex.rxjava3.core.Completable
import model.ErrorReport
import retrofit2.http.Body
import retrofit2.http.POST

interface LogMethods {

    @POST("log")
    fun logInternalServerError(@Body report: ErrorReport): Completable
}
