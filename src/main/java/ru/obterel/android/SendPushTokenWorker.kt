/*
 * WorkManager job that posts the stored push token to the API, blocking the worker thread until
 * the call finishes.
 */
package ru.obterel.android

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import api.ApiService
import credentials.CredentialStore

/**
 * Sends the saved push token. With none saved yet there is nothing to send, and the next period
 * tries again.
 */
class SendPushTokenWorker(
    context: Context,
    params: WorkerParameters,
    private val apiService: ApiService,
    private val credentialStore: CredentialStore
) : Worker(context, params) {

    override fun doWork(): Result {
        val token = credentialStore.getPushToken() ?: return Result.success()
        return try {
            // blockingAwait rethrows the call's error, and any Exception makes WorkManager run the
            // job again after its backoff.
            apiService.sendPushToken(token).blockingAwait()
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
