package org.melvimex.accatoolkit

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.melvimex.accatoolkit.helpers.StorageHelper
import org.melvimex.accatoolkit.onboarding.SplashScreenActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Drives the (paused) main looper, its clock too, until [cond] holds; background Rx threads post to it. */
fun waitUntil(timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Ten milliseconds of looper clock each pass, so delayed posts run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (cond()) return
        // The timeout is wall-clock time, not looper time.
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in ${timeoutMs}ms")
        // Lets background threads progress before the next pass.
        Thread.sleep(10)
    }
}

/** Starts, as Android would, the activity that [from] started last. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> next(from: Activity): T {
    waitUntil { shadowOf(from).peekNextStartedActivity() != null }
    val intent = shadowOf(from).nextStartedActivity
    // The class named in the intent is built with that intent, so its extras reach it.
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
}

/** A signed-in user's start: the splash loads the content, then opens the main screen. */
fun signedInStart(): MainActivity {
    // Marks the user signed in so the splash opens the main screen.
    StorageHelper.onAuth()
    return next(Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get())
}

fun RecyclerView.rows(): List<View> = (0 until childCount).map { getChildAt(it) }

fun RecyclerView.texts() = rows().map { (it as TextView).text.toString().trim() }
