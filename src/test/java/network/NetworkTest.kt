/*
 * Robolectric tests of the networking that NetworkModule builds, run against a local
 * MockWebServer. They check the headers each interceptor adds and their order, the client's
 * timeouts, that a 500 reaches both the caller and the error log, that other codes are not logged,
 * and how Gson handles the API's dates and nulls.
 */
package network

import credentials.CredentialStore
import errorlog.ErrorReporter
import interceptors.TimeInterceptor
import okhttp3.Request
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.fail
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import ru.obterel.android.AppTest
import ru.obterel.android.LocalServer
import java.util.Date
import java.util.concurrent.TimeUnit

class NetworkTest : AppTest() {

    /**
     * Requests to both the API's host and the log collector's host arrive at this one server.
     */
    private val server: MockWebServer = LocalServer.start()
    /**
     * A getter, so each use reads the store of the application currently running.
     */
    private val store: CredentialStore get() = app.credentialStore

    @After
    fun stop() = server.shutdown()

    private fun client() = NetworkModule.provideOkHttpClient(store, TimeInterceptor())

    @Test
    fun theClientsInterceptorsEachAddTheirPartInOrder() {
        // commit writes synchronously, so the token is stored before the request is made.
        app.getSharedPreferences("credentials", 0).edit().putString(CredentialStore.TOKEN, "t").commit()
        server.enqueue(MockResponse())
        client().newCall(Request.Builder().url("https://app-mobile.example/x").build()).execute().close()
        val headers = server.takeRequest().headers
        val clientId = store.getClientId()
        val expected = listOf(
            "Accept" to "application/json",
            "X-Client-Id" to clientId,
            "X-App-Version" to "1.54.00",
            "Authorization" to "Bearer t",
            "Cookie" to "session=$clientId"
        )
        // OkHttp keeps headers in insertion order and header() appends a new name at the end, so
        // this list checks the order the interceptors run in: default, header, credential, then
        // session, with the time header next.
        assertEquals(expected, headers.take(expected.size))
        assertEquals("X-Client-Time", headers.elementAt(expected.size).first)
        // Debug auth is off by default, so its header is absent.
        assertNull(headers["X-Debug-Auth"])

        // The switch is read on each request, so the next call carries the header without any
        // change to the client.
        store.setDebugAuthEnabled(true)
        server.enqueue(MockResponse())
        client().newCall(Request.Builder().url("https://app-mobile.example/x").build()).execute().close()
        assertEquals("1", server.takeRequest().headers["X-Debug-Auth"])
        // 15 seconds to connect and 120 seconds to read.
        assertEquals(15_000, client().connectTimeoutMillis)
        assertEquals(120_000, client().readTimeoutMillis)
    }

    @Test
    fun anApiCallAnswered500IsReportedAndStillFailsForItsCaller() {
        // This Retrofit instance uses the error-handling adapter, so the 500 is also reported.
        val api = NetworkModule.provideApiService(client(), NetworkModule.provideGson(), ErrorReporter(store), store)
        server.enqueue(MockResponse().setResponseCode(500))
        // The second queued response answers the error report.
        server.enqueue(MockResponse())
        try {
            api.sendPushToken("token").blockingAwait()
            fail()
        } catch (e: HttpException) {
            assertEquals(500, e.code())
        }
        val call = server.takeRequest()
        // The base URL ends in /api/, so push-token resolves to /api/push-token.
        assertEquals("/api/push-token", call.path)
        // The body is the bare token text, without JSON quotes.
        assertEquals("token", call.body.readUtf8())
        // Waits up to five seconds; a timeout returns null, which the !! turns into a failure.
        val report = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("log-collector.example", report.getHeader("Host"))
        val url = "https://app-mobile.example/api/push-token"
        // message is the request URL followed by the response's status text, which MockWebServer
        // gives as Server Error for a 500.
        assertEquals(
            """{"service":"app-mobile","level":"error","message":"$url Server Error","clientId":"${store.getClientId()}"}""",
            report.body.readUtf8()
        )
    }

    @Test
    fun onlyA500IsReported() {
        ErrorReporter(store).handleHttpError(HttpException(Response.error<Any>(404, "".toResponseBody())))
        // No request within one second shows that a 404 sends no report.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS))
    }

    /**
     * Nullable fields, so Gson can leave nulls in them.
     */
    class Holder(val date: Date?, val name: String?)

    @Test
    fun gsonReadsAndWritesTheApiDatesAndNulls() {
        val gson = NetworkModule.provideGson()
        val holder = gson.fromJson("""{"date":"2024-03-01 10:20:30","name":null}""", Holder::class.java)
        assertNull(holder.name)
        /**
         * Gson leaves null fields out of its output unless told to serialize nulls, so name is
         * absent.
         */
        assertEquals("""{"date":"2024-03-01 10:20:30"}""", gson.toJson(holder))
        /**
         * A JSON null date comes back as null.
         */
        assertNull(gson.fromJson("""{"date":null}""", Holder::class.java).date)
    }

    @Test
    fun theSbpServiceIsBuilt() {
        assertNotNull(NetworkModule.provideSbpService())
    }
}
