package ru.obterel.android

import androidx.work.OneTimeWorkRequest
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class SendPushTokenWorkTest : AppTest() {

    companion object {
        /** The app builds its HTTP client on start, so the local server must be trusted before. */
        @BeforeClass
        @JvmStatic
        fun trustTheLocalServer() {
            LocalServer
        }
    }

    private val workManager get() = WorkManager.getInstance(app)

    /** Room refuses the main thread, on which the test runs. */
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    private fun runUntilSettled(id: UUID): WorkInfo {
        repeat(100) {
            idle()
            val info = offMain { workManager.getWorkInfoById(id).get() }
            if (info.state.isFinished || info.state == WorkInfo.State.ENQUEUED && info.runAttemptCount > 0) return info
            Thread.sleep(50)
        }
        throw AssertionError("the work did not run")
    }

    @Test
    fun mainActivitySchedulesOneUniqueWorkWithTheNetworkConstraint() {
        launch()
        launch()
        val infos = offMain { workManager.getWorkInfosForUniqueWork("goulashSendTokenWork").get() }
        assertEquals(1, infos.size)
        assertEquals(WorkInfo.State.ENQUEUED, infos[0].state)
        val spec = offMain { (workManager as WorkManagerImpl).workDatabase.workSpecDao().getWorkSpec(infos[0].id.toString())!! }
        assertEquals(NetworkType.CONNECTED, spec.constraints.requiredNetworkType)
        assertEquals(true, spec.constraints.requiresBatteryNotLow())
    }

    @Test
    fun theWorkerSendsTheSavedTokenAndRetriesWhenTheCallFails() {
        val server = LocalServer.start()
        try {
            app.credentialStore.savePushToken("saved")
            server.enqueue(MockResponse())
            val sent = OneTimeWorkRequest.from(SendPushTokenWorker::class.java)
            workManager.enqueue(sent)
            assertEquals(WorkInfo.State.SUCCEEDED, runUntilSettled(sent.id).state)
            assertEquals("saved", server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8())

            server.enqueue(MockResponse().setResponseCode(503))
            val failed = OneTimeWorkRequest.from(SendPushTokenWorker::class.java)
            workManager.enqueue(failed)
            val info = runUntilSettled(failed.id)
            assertEquals(WorkInfo.State.ENQUEUED, info.state)
            assertEquals(1, info.runAttemptCount)
        } finally {
            server.shutdown()
        }
    }
}
