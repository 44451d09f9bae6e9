package it.taldalor.utility

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetSocketAddress

/** GET, POST (form and JSON) and a download with progress, on the client the app sets up at start. */
@RunWith(RobolectricTestRunner::class)
class NetworkUtilityTest {

    private lateinit var server: HttpServer
    private lateinit var base: String
    private val file = ByteArray(5000) { (it % 251).toByte() }

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/echo") { ex ->
            val answer = (ex.requestMethod + " " + ex.requestURI.rawQuery + " " +
                ex.requestHeaders.getFirst("Content-Type") + " " + ex.requestBody.readBytes().decodeToString()).toByteArray()
            ex.sendResponseHeaders(200, answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }
        server.createContext("/file") { ex ->
            ex.sendResponseHeaders(200, file.size.toLong())
            ex.responseBody.use { it.write(file) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun getSendsTheParamsAsAnEncodedQuery() {
        assertEquals("GET q=a+b null ", NetworkUtility.get("$base/echo", hashMapOf("q" to "a b", "none" to null)))
    }

    @Test
    fun postSendsAFormOrJson() {
        val form = NetworkUtility.post("$base/echo", hashMapOf("k" to "v", "skipped" to null))
        assertTrue(form, form.startsWith("POST null multipart/form-data"))
        assertTrue(form, form.contains("name=\"k\"") && !form.contains("skipped"))

        val json = NetworkUtility.post("$base/echo", JSONObject().put("k", "v"))
        assertEquals("POST null application/json; charset=utf-8 {\"k\":\"v\"}", json)
        assertEquals("POST null null ", NetworkUtility.post("$base/echo"))
    }

    @Test
    fun failedCallGivesAnEmptyString() {
        server.stop(0)
        assertEquals("", NetworkUtility.get("$base/echo"))
    }

    @Test
    fun downloadReportsProgressAndKeepsAnExistingFile() {
        val context = RuntimeEnvironment.getApplication()
        val target = File(context.cacheDir, "issue.bin")
        val updates = mutableListOf<Pair<Int, Long>>()
        assertTrue(NetworkUtility.downloadFile(context, "$base/file", target.path, { p, t -> updates += p to t }, false))
        assertTrue(file.contentEquals(target.readBytes()))
        assertEquals(0 to 1L, updates.first())
        assertEquals(file.size to file.size.toLong(), updates.last())

        updates.clear()
        assertTrue(NetworkUtility.downloadFile(context, "$base/missing", target.path, { p, t -> updates += p to t }, false))
        assertEquals(listOf(0 to 1L, 1 to 1L), updates)
        assertTrue(NetworkUtility.downloadFile(NetworkUtility.getTempFile(context), "$base/missing", target.path, false))
        // an error status is a failed download, which leaves the file as it was
        assertFalse(NetworkUtility.downloadFile(context, "$base/missing", target.path, null, true))
        assertTrue(file.contentEquals(target.readBytes()))
    }
}
