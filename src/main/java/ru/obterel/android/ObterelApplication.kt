/*
 * The Application subclass builds the Dagger app component and injects its own fields, then starts
 * Firebase, AppMetrica, MapKit and the notification channel in onCreate. It also gives WorkManager
 * a delegating worker factory and exposes location-permission and notification checks. Order
 * matters: initComponent runs first because the Firebase token listener and the final appCache
 * call use injected fields.
 */
package ru.obterel.android

import androidx.multidex.MultiDexApplication
import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Configuration
import androidx.work.DelegatingWorkerFactory
import credentials.CredentialStore
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.yandex.mapkit.MapKitFactory
import components.AppComponent
import components.DaggerAppComponent
import core.DaggerCoreComponent
import com.google.firebase.FirebaseApp
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import modules.AppModule
import ru.obterel.android.data.cache.AppCache
import startup.AppInitializer
import workers.AppWorkerFactory
import javax.inject.Inject

class ObterelApplication : MultiDexApplication(), Configuration.Provider {

    @Inject
    lateinit var credentialStore: CredentialStore

    @Inject
    lateinit var appCache: AppCache

    @Inject
    lateinit var workerFactory: AppWorkerFactory

    /**
     * Null until initComponent; unlike LoginFlowFragment's getter, this one returns null instead
     * of throwing.
     */
    private var _component: AppComponent? = null
    val component: AppComponent?
        get() = _component

    /**
     * False when notifications are off for the app. On API 26+ it is also false when any channel
     * has IMPORTANCE_NONE; an empty channel list gives true.
     */
    private fun areChannelsEnabled(manager: NotificationManagerCompat): Boolean {
        if (!manager.areNotificationsEnabled()) {
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channels = manager.notificationChannels
            return channels.find {
                it.importance == NotificationManager.IMPORTANCE_NONE
            } == null
        }
        return true
    }

    /**
     * Only on API 26+, where channels exist; the id and name come from resources, with high
     * importance.
     */
    private fun createNotificationChannels(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                context.getString(R.string.notification_sound_channel_id),
                context.getString(R.string.action_settings),
                NotificationManager.IMPORTANCE_HIGH
            )

            val notificationManager = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * The token arrives asynchronously, and on success the listener stores it through the injected
     * credentialStore.
     */
    private fun initFirebase() {
        FirebaseApp.initializeApp(this)

        FirebaseCrashlytics
            .getInstance()
            .setCrashlyticsCollectionEnabled(true)

        FirebaseMessaging
            .getInstance()
            .token
            .addOnSuccessListener {
                credentialStore.savePushToken(it)
            }
    }

    private fun initMapKit() {
        MapKitFactory.setApiKey("YOUR_MAPKIT_API_KEY")
    }

    /**
     * Wraps the injected AppWorkerFactory in a DelegatingWorkerFactory, so workerFactory must be
     * injected before WorkManager asks for this configuration.
     */
    override fun getWorkManagerConfiguration(): Configuration {
        val factory = DelegatingWorkerFactory()
        factory.addFactory(workerFactory)
        return Configuration.Builder()
            .setWorkerFactory(factory)
            .build()
    }

    @Suppress("DEPRECATION")
    fun initComponent() {
        // The core component, built from this application, feeds the app component factory
        // together with AppModule; AppInitializer.init runs before the fields are injected.
        _component = DaggerAppComponent.factory()
            .create(
                DaggerCoreComponent
                    .factory()
                    .create(this),

                AppModule(this)
            )

        AppInitializer.init(this)
        _component!!.inject(this)
    }

    /**
     * True when either fine or coarse location is granted.
     */
    fun hasLocationPermission(): Boolean {
        return (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED)
    }

    fun areNotificationsEnabled(): Boolean {
        return areChannelsEnabled(NotificationManagerCompat.from(this))
    }

    companion object {
        /**
         * Runs when the class is loaded, before onCreate, to turn on vector drawable support from
         * resources.
         */
        init {
            AppCompatDelegate
                .setCompatVectorFromResourcesEnabled(true)
        }
    }

    /**
     * The API key comes from string resources; crash reporting and location tracking are switched
     * on in the config before activation.
     */
    fun initAppMetrica() {
        val config: AppMetricaConfig =
            AppMetricaConfig
                .newConfigBuilder(getString(R.string.appmetrica_api_key))
                .withCrashReporting(true)
                .withLocationTracking(true)
                .build()

        AppMetrica.activate(applicationContext, config)
        AppMetrica.enableActivityAutoTracking(this)
    }

    override fun onCreate() {
        // initComponent and initFirebase run before super.onCreate. The session data in appCache
        // is set to null on each process start.
        initComponent()
        initFirebase()
        super.onCreate()
        RxJavaPlugins.setErrorHandler { }
        initAppMetrica()
        initMapKit()
        createNotificationChannels(applicationContext)
        appCache.setSessionData(null)
    }

}
