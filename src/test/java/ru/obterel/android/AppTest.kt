/*
 * Base for Robolectric tests: it gives them the running application, launches MainActivity fully,
 * runs pending main-thread work, and finds the screen in the activity's container. After each test
 * it resets the static Firebase and WorkManager instances so the next test's application can set
 * them up again.
 */
package ru.obterel.android

import android.content.Intent
import android.os.Looper
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Each test runs in the application as Robolectric starts it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app get() = RuntimeEnvironment.getApplication() as ObterelApplication

    /** A process holds one application, so Firebase and WorkManager keep theirs in statics. */
    @After
    fun clearStatics() {
        FirebaseApp.clearInstancesForTest()
        for (name in listOf("sDefaultInstance", "sDelegatedInstance")) {
            // Both fields are private, hence the reflection; null lets WorkManager initialize
            // again for the next application.
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    fun launch(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /**
     * Fragment transactions are committed asynchronously on the main looper; idle runs them.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun MainActivity.screen() = supportFragmentManager.findFragmentById(containerId())!!
}
