package org.melvimex.accatoolkit

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.net.Socket
import org.junit.Test
import org.junit.runner.RunWith
import org.melvimex.accatoolkit.onboarding.LoginActivity
import org.melvimex.accatoolkit.onboarding.SplashScreenActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: Robolectric hosts the app as Android would. It starts the stand-ins of
 * stubs/ (arguments in -Dstandin), launches SplashScreenActivity, starts each activity that the screen
 * shown starts, then prints the screen reached with its visible texts and writes target/screen.png.
 * With -Dlogin=EMAIL:PASSWORD it types them on the login screen and taps sign in, as a member would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {

    @Test
    fun start() {
        // Without -Dstandin these defaults are used; arguments are split on single spaces, so none
        // may contain one.
        val standIn = System.getProperty("standin", "--user demo@example.org --password demo").split(" ")
        val standIns = ProcessBuilder(listOf("python3", "stubs/standin.py") + standIn).inheritIO().start()
        try {
            // Retries until port 8081 accepts; refused connections are caught and waited out.
            waitUntil { runCatching { Socket("localhost", 8081).close() }.isSuccess }
            var screen: Activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
            while (true) {
                // limit = 2 keeps any ':' in the password; the email is what precedes the first
                // colon.
                val login = System.getProperty("login")?.split(":", limit = 2)
                if (screen is LoginActivity && login != null) {
                    screen.etEmail.setText(login[0])
                    screen.etPassword.setText(login[1])
                    screen.llNext.performClick()
                }
                // The splash always goes on; another screen goes on only if it starts one by itself
                val shown = screen
                // The splash gets 30 s as it loads content first; a timeout just means this screen
                // starts nothing.
                runCatching { waitUntil(if (shown is SplashScreenActivity) 30_000 else 3_000) { shadowOf(shown).peekNextStartedActivity() != null } }
                // Nothing started: this is the screen reached.
                if (shadowOf(shown).peekNextStartedActivity() == null) break
                screen = next(shown)
            }
            println("Screen: ${screen.javaClass.simpleName}")
            texts(screen.window.decorView).forEach { println("  $it") }
            val view = screen.window.decorView
            // The picture is the size of the decor view as laid out.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture: target/screen.png")
        } finally {
            standIns.destroy()
        }
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views and all their children are skipped.
        !view.isShown -> listOf()
        // An empty field shows its hint instead; blank texts are dropped.
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }
}
