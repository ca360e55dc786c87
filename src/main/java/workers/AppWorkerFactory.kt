/*
 * Lets WorkManager build SendPushTokenWorker with the API service and credential store that Dagger
 * injects into this factory.
 */
package workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import api.ApiService
import credentials.CredentialStore
import ru.obterel.android.SendPushTokenWorker
import javax.inject.Inject

/**
 * Returns null for a class it doesn't know, so WorkManager falls back to its default factory.
 */
class AppWorkerFactory @Inject constructor(
    private val apiService: ApiService,
    private val credentialStore: CredentialStore
) : WorkerFactory() {

    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? =
        when (workerClassName) {
            // WorkManager passes the worker's fully qualified class name, so the match is on that
            // string.
            SendPushTokenWorker::class.java.name ->
                SendPushTokenWorker(appContext, workerParameters, apiService, credentialStore)

            else -> null
        }
}
