/*
 * Dagger module that supplies the Gson instance, the shared OkHttpClient and the Retrofit
 * services. provideOkHttpClient combines TLS settings, timeouts and a chain of interceptors fed
 * from the credential store. provideApiService puts that client and Gson into the main API and
 * routes calls through ErrorHandlingFactory together with the ErrorReporter. provideSbpService has
 * no @Provides, so Dagger does not bind it, and it builds its own Retrofit without this client.
 */
package network

import app.BuildConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import errorlog.ErrorHandlingFactory
import errorlog.ErrorReporter
import credentials.CredentialStore
import io.reactivex.rxjava3.schedulers.Schedulers
import api.ApiService
import ru.obterel.android.network.service.SbpService
import ru.obterel.android.network.util.DateTypeAdapter
import ru.obterel.android.network.util.NullableTypeAdapterFactory
import interceptors.AuthInterceptor
import interceptors.CredentialInterceptor
import interceptors.DefaultInterceptor
import interceptors.HeaderInterceptor
import interceptors.SessionInterceptor
import interceptors.TimeInterceptor
import interceptors.TlsSocketConfig
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

@Module
object NetworkModule {

    @Provides
    fun provideGson(): Gson {
        return GsonBuilder()
            .registerTypeAdapterFactory(NullableTypeAdapterFactory())
            .registerTypeAdapter(Date::class.java, DateTypeAdapter())
            .create()
    }

    @Provides
    fun provideOkHttpClient(
        credentialStore: CredentialStore,
        timeInterceptor: TimeInterceptor
    ): OkHttpClient {
        val logging = HttpLoggingInterceptor().apply {
            level = if (BuildConfig.DEBUG) {
                HttpLoggingInterceptor.Level.BODY
            } else {
                HttpLoggingInterceptor.Level.NONE
            }
        }

        val tlsConfig = TlsSocketConfig()

        // A connection gives up after 15 seconds, but reading a response may take up to 120
        // seconds.
        val builder = OkHttpClient.Builder()
            .sslSocketFactory(tlsConfig.getSocketFactory(), tlsConfig.getTrustManager())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .addInterceptor(DefaultInterceptor())

        // AuthInterceptor is added only in debug builds with the stored flag on, and it sits after
        // DefaultInterceptor and before HeaderInterceptor in the chain.
        if (BuildConfig.DEBUG && credentialStore.isDebugAuthEnabled()) {
            builder.addInterceptor(AuthInterceptor(credentialStore))
        }

        // OkHttp runs application interceptors in the order they are added, so logging comes last
        // and shows the request after every other interceptor has changed it. The client ID is
        // read once, when the client is built.
        return builder
            .addInterceptor(HeaderInterceptor(credentialStore.getClientId(), "1.54.00"))
            .addInterceptor(CredentialInterceptor(credentialStore))
            .addInterceptor(SessionInterceptor(credentialStore.getClientId()))
            .addInterceptor(timeInterceptor)
            .addInterceptor(logging)
            .build()
    }

    @Provides
    fun provideApiService(
        okHttpClient: OkHttpClient,
        gson: Gson,
        errorReporter: ErrorReporter,
        credentialStore: CredentialStore
    ): ApiService {
        val retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl("https://app-mobile.example/api/")
            .addCallAdapterFactory(
                ErrorHandlingFactory.create(credentialStore, errorReporter)
            )
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        return retrofit.create(ApiService::class.java)
    }

    fun provideSbpService(): SbpService {
        // No client is set, so Retrofit uses a default OkHttpClient without the TLS config or
        // interceptors above. Calls subscribe on the IO scheduler by default, and Gson here lacks
        // the custom adapters.
        val retrofit = Retrofit.Builder()
            .addCallAdapterFactory(
                RxJava3CallAdapterFactory.createWithScheduler(
                    Schedulers.io()
                )
            )
            .baseUrl("https://qr.nspk.ru/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        return retrofit.create(SbpService::class.java)
    }
}
