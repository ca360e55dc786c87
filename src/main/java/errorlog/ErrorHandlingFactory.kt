/*
 * Wraps Retrofit's RxJava 3 call adapter so every HTTP error from an API call also goes to the
 * ErrorReporter. The wrapped adapter does the real work; this factory only taps the stream it
 * returns with doOnError, so the caller still gets the same error afterwards. For a return type
 * the RxJava factory can't adapt it returns null, and Retrofit tries its next factory.
 */
package errorlog

import credentials.CredentialStore
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Consumer
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import java.lang.reflect.Type

/**
 * Adapts the API's RxJava 3 types and hands each HttpException to the ErrorReporter before the
 * error goes on to the caller.
 */
class ErrorHandlingFactory private constructor(
    private val errorReporter: ErrorReporter
) : CallAdapter.Factory() {

    private val rxFactory = RxJava3CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // rxFactory.get returns null for a non-Rx return type; the nullable cast keeps that null
        // for the elvis to return.
        @Suppress("UNCHECKED_CAST")
        val adapter = rxFactory.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return object : CallAdapter<Any, Any> {
            override fun responseType(): Type = adapter.responseType()

            override fun adapt(call: Call<Any>): Any {
                // Only an HttpException is reported; an IOException or any other failure passes
                // through unreported.
                val report = Consumer<Throwable> { if (it is HttpException) errorReporter.handleHttpError(it) }
                // Each Rx type has its own doOnError, so the branch matches the type the adapter
                // produced; anything else is returned unchanged.
                return when (val adapted = adapter.adapt(call)) {
                    is Completable -> adapted.doOnError(report)
                    is Single<*> -> adapted.doOnError(report)
                    is Maybe<*> -> adapted.doOnError(report)
                    is Observable<*> -> adapted.doOnError(report)
                    is Flowable<*> -> adapted.doOnError(report)
                    else -> adapted
                }
            }
        }
    }

    companion object {
        fun create(credentialStore: CredentialStore, errorReporter: ErrorReporter) =
            ErrorHandlingFactory(errorReporter)
    }
}
