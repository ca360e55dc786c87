/*
 * Checks what application startup leaves behind: a component, a credential store, Crashlytics
 * collection enabled, an RxJava error handler, no session and a high-importance sound channel. It
 * also checks that a plain launch shows LaunchFragment. Two further tests exercise the app's
 * location-permission and notification helpers through Robolectric's shadow permissions and
 * NotificationManager.
 */
package ru.obterel.android

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ru.obterel.android.feature.launch.LaunchFragment

class StartupTest : AppTest() {

    @Test
    fun startUpSetsUpTheAppAndAPlainLaunchShowsTheLaunchScreen() {
        assertNotNull(app.component)
        assertNotNull(app.credentialStore)
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)
        assertNotNull(RxJavaPlugins.getErrorHandler())
        assertNull(app.appCache.session)
        val manager = app.getSystemService(NotificationManager::class.java)
        // If startup did not create this channel, getNotificationChannel returns null and the next
        // line fails.
        val channel = manager.getNotificationChannel(app.getString(R.string.notification_sound_channel_id))
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)

        assertTrue(launch().screen() is LaunchFragment)
    }

    @Test
    fun locationPermissionIsFineOrCoarse() {
        assertFalse(app.hasLocationPermission())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        assertTrue(app.hasLocationPermission())
        // Coarse is denied before fine is granted, so the last assert shows that fine permission
        // alone is enough.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertTrue(app.hasLocationPermission())
    }

    @Test
    fun notificationsNeedTheSwitchAndNoSilencedChannel() {
        val manager = app.getSystemService(NotificationManager::class.java)
        assertTrue(app.areNotificationsEnabled())
        shadowOf(manager).setNotificationsEnabled(false)
        assertFalse(app.areNotificationsEnabled())
        shadowOf(manager).setNotificationsEnabled(true)
        // Even with the app switch on, any channel at IMPORTANCE_NONE makes the check report
        // false.
        manager.createNotificationChannel(NotificationChannel("off", "off", NotificationManager.IMPORTANCE_NONE))
        assertFalse(app.areNotificationsEnabled())
    }
}
