/*
 * Checks that MainActivity enqueues push-token sending as unique work and that SendPushTokenWorker
 * posts the stored token to the local HTTPS server, retrying when the response fails. WorkManager
 * is driven with idle() and polled from a background thread.
 */
package ru.obterel.android

import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo.State
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class SendPushTokenWorkTest : AppTest() {

    companion object {
        /** The app builds its HTTP client on start, so the local server must be trusted before. */
        @BeforeClass
        @JvmStatic
        fun trustTheLocalServer() {
            // Naming the object is enough, because it runs the init that sets the trust-store
            // properties.
            LocalServer
        }
    }

    private val workManager get() = WorkManager.getInstance(app)

    private val background = Executors.newSingleThreadExecutor()

    /** Room refuses the main thread, on which the test runs. */
    private fun <T> offMain(block: () -> T): T = background.submit(block).get()

    /** Runs the work until it finishes or is queued again for a retry: its state and attempts. */
    private fun run(): Pair<State, Int> {
        val request = OneTimeWorkRequest.from(SendPushTokenWorker::class.java)
        workManager.enqueue(request)
        while (true) {
            idle()
            val info = offMain { workManager.getWorkInfoById(request.id).get() }
            // After a retry the work is ENQUEUED again with runAttemptCount 1. So ENQUEUED counts
            // as done only once an attempt has run; otherwise the loop repeats every 50 ms with no
            // time limit.
            if (info.state.isFinished || info.runAttemptCount > 0 && info.state == State.ENQUEUED) return info.state to info.runAttemptCount
            Thread.sleep(50)
        }
    }

    @Test
    fun mainActivitySchedulesOneUniqueWorkWithItsConstraints() {
        launch()
        // Two launches still leave exactly one enqueued entry under the unique name.
        launch()
        val infos = offMain { workManager.getWorkInfosForUniqueWork("goulashSendTokenWork").get() }
        assertEquals(listOf(State.ENQUEUED), infos.map { it.state })
        // The constraints are read from the stored WorkSpec, looked up by the work's id.
        val constraints = offMain { (workManager as WorkManagerImpl).workDatabase.workSpecDao().getWorkSpec(infos[0].id.toString())!!.constraints }
        assertEquals(NetworkType.CONNECTED to true, constraints.requiredNetworkType to constraints.requiresBatteryNotLow())
    }

    @Test
    fun theWorkerSendsTheSavedTokenAndRetriesWhenTheCallFails() {
        val server = LocalServer.start()
        try {
            app.credentialStore.savePushToken("saved")
            // An empty 200 response succeeds on the first attempt. The later 503 makes the worker
            // ask for a retry, leaving the work ENQUEUED with one attempt.
            server.enqueue(MockResponse())
            assertEquals(State.SUCCEEDED to 1, run())
            assertEquals("saved", server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8())
            server.enqueue(MockResponse().setResponseCode(503))
            assertEquals(State.ENQUEUED to 1, run())
        } finally {
            server.shutdown()
        }
    }
}
