package org.melvimex.accatoolkit

import android.app.Application
import fi.iki.elonen.NanoHTTPD
import java.io.File
import org.melvimex.accatoolkit.helpers.StorageHelper

class ToolkitApp : Application() {

    override fun onCreate() {
        super.onCreate()
        StorageHelper.init(this)
        // Must be set before start, as serve reads the lateinit root on each request.
        LocalServer.root = filesDir
        // The server object lives as long as the process, so it is started only once.
        if (!LocalServer.wasStarted()) LocalServer.start()
    }
}

/**
 * Serves the files of the app's filesDir on http://localhost:8080/, where the web views and the
 * page parsers read the content; started once per process.
 */
object LocalServer : NanoHTTPD("localhost", 8080) {

    lateinit var root: File

    override fun serve(session: IHTTPSession): Response {
        // The request path is taken under root, e.g. "/index.html" gives filesDir/index.html.
        val file = File(root, session.uri)
        return if (file.isFile) newChunkedResponse(Response.Status.OK, getMimeTypeForFile(file.name), file.inputStream())
        else newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found")
    }
}
