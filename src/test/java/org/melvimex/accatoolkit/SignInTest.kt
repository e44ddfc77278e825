/*
 * Robolectric tests of sign-in and content updates against a MockWebServer. The dispatcher picks a
 * reply from the request body or path. The SOAP sign-in succeeds only for the password "right" and
 * returns a user id, the language call answers OK, /update reports the current version and a zip
 * URL, and the zip is served only when its buffer is non-empty, with 404 otherwise. The zip and
 * version fields are changed between calls to Data.init, so one test walks through a first
 * download, the same version, a failed newer download, a successful one and an unreachable server.
 * serve must run before the activity or init under test.
 */
package org.melvimex.accatoolkit

import android.content.Intent
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.melvimex.accatoolkit.beans.Data
import org.melvimex.accatoolkit.helpers.StorageHelper
import org.melvimex.accatoolkit.onboarding.LoginActivity
import org.melvimex.accatoolkit.onboarding.SplashScreenActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The sign-in and update services answer on the port of the app's settings. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * One server per test instance. stop shuts it down after each test, and
     * updateDownloadsOnlyNewerContent also shuts it down itself.
     */
    private val server = MockWebServer()
    /**
     * Zip bytes served at /toolkit.zip; an empty buffer makes that path return 404.
     */
    private var zip = Buffer()
    /**
     * The version that /update reports.
     */
    private var version = 5

    private fun serve() = server.apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The clone keeps the recorded body readable, since signInSucceeds reads it again
                // through takeRequest.
                val body = request.body.clone().readUtf8()
                return when {
                    // Order matters here: the password check comes before the generic
                    // AuthenticateUser match, which returns an empty result for any other
                    // password.
                    body.contains("<password>right</password>") -> soap("<AuthenticateUserResult><EUDID>42</EUDID></AuthenticateUserResult>")
                    body.contains("AuthenticateUser") -> soap("<AuthenticateUserResult></AuthenticateUserResult>")
                    body.contains("SetToolkitLanguage") -> soap("<SetToolkitLanguageResult>OK</SetToolkitLanguageResult>")
                    request.path == "/update" -> MockResponse().setBody("""{"version": $version, "url": "${server.url("/toolkit.zip")}"}""")
                    // Each download gets a clone, because serving the buffer itself would drain it
                    // after the first response.
                    request.path == "/toolkit.zip" && zip.size() > 0 -> MockResponse().setBody(zip.clone())
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        // Listens on a fixed port rather than a random one.
        start(8081)
    }

    /**
     * Every result, the language reply included, is wrapped in the same AuthenticateUserResponse
     * envelope.
     */
    private fun soap(result: String) = MockResponse().setBody(
            "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body><AuthenticateUserResponse>$result</AuthenticateUserResponse></soap:Body></soap:Envelope>")

    @After
    fun stop() = server.shutdown()

    /**
     * Builds a fresh login screen, fills both fields and presses next; the caller reads the
     * outcome afterwards.
     */
    private fun login(email: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.etEmail.setText(email)
        login.etPassword.setText(password)
        login.llNext.performClick()
        return login
    }

    private fun snackbarText(login: LoginActivity): String? {
        // Waits until the snackbar view exists, since it appears only after the field check or the
        // server's reply.
        waitUntil { login.findViewById<TextView>(R.id.snackbar_text) != null }
        return login.findViewById<TextView>(R.id.snackbar_text).text.toString()
    }

    @Test
    fun signInSucceeds() {
        serve()
        val login = login("member@example.org", "right")
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        val newTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Success clears the task, so back cannot return to the login screen.
        assertEquals(newTask, shadowOf(login).peekNextStartedActivity().flags and newTask)
        val splash = next<SplashScreenActivity>(login)
        assertEquals("42", StorageHelper.getUserId())
        assertTrue(StorageHelper.isAuthenticated())
        // The first recorded request is the sign-in and is skipped. The second is the language
        // call, which must carry the id 42 that the server returned, along with fr.
        server.takeRequest()
        assertTrue(server.takeRequest().body.readUtf8().contains("<escID>42</escID><language>fr</language>"))
        assertTrue(next<MainActivity>(splash) is MainActivity)
    }

    @Test
    fun emptyFieldSendsNothing() {
        serve()
        val login = login("member@example.org", "")
        assertEquals(login.getString(R.string.empty_fields), snackbarText(login))
        // An empty password is rejected before any request is sent.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun wrongPasswordStaysOnLogin() {
        serve()
        val login = login("member@example.org", "wrong")
        assertEquals(login.getString(R.string.login_error), snackbarText(login))
        // A wrong password starts no activity and leaves the user unauthenticated.
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(StorageHelper.isAuthenticated())
    }

    /**
     * Builds a minimal content zip in memory. Directory entries end with a slash, each html file
     * holds one labelled div with the given name, and both locales get a one-drug search list. The
     * test then expects this name in both Data.drugs and Data.searchablePages.
     */
    private fun content(drug: String) = Buffer().also { buffer ->
        ZipOutputStream(buffer.outputStream()).use { out ->
            for (entry in listOf("index.html", "html/", "html/fr/", "html/fr/toc.html", "locales/", "locales/en/", "locales/fr/")) {
                out.putNextEntry(ZipEntry(entry))
                if (entry.endsWith(".html")) out.write("<div data-label='$drug'></div>".toByteArray())
            }
            for (lang in listOf("en", "fr")) {
                out.putNextEntry(ZipEntry("locales/$lang/search_drug.json"))
                out.write("""[{"name": "$drug", "category": "Tests", "subCategory": ""}]""".toByteArray())
            }
        }
    }

    private fun init() {
        var drugs: List<String>? = null
        // The callback copies the drug names, so waitUntil can tell when loading has finished.
        Data.init(RuntimeEnvironment.getApplication()).subscribe { drugs = Data.drugs.map { it.name } }
        waitUntil { drugs != null }
    }

    @Test
    fun updateDownloadsOnlyNewerContent() {
        zip = content("Newer")
        serve()
        // First start: version 5 is new, so the zip is downloaded and unpacked.
        init()
        assertEquals(listOf("Newer"), Data.drugs.map { it.name })
        assertEquals(listOf("Newer"), Data.searchablePages.map { it.name })
        assertEquals(5, StorageHelper.getZipVersion())
        // The same version with content present: one more update check, no download
        init()
        // Three requests: the update check and the download on the first init, and only the update
        // check on the second.
        assertEquals(3, server.requestCount)
        // A newer version whose download fails: the version is not kept, so the next start tries again
        version = 6
        // The empty buffer makes the download answer 404.
        zip = Buffer()
        init()
        // The failed download leaves the stored version at 5.
        assertEquals(5, StorageHelper.getZipVersion())
        zip = content("Newest")
        // Version 6 still counts as newer, so this init downloads the new zip.
        init()
        assertEquals(listOf("Newest"), Data.drugs.map { it.name })
        // The server unreachable: the content already unpacked stays
        server.shutdown()
        // init still completes with no server, so the wait in init returns.
        init()
        assertEquals(listOf("Newest"), Data.drugs.map { it.name })
    }
}
