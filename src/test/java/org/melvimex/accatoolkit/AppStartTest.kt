/*
 * Checks the start path: a fresh splash must hand over to login and finish, and a signed-in start
 * must then reach HomeFragment with the bundled drugs loaded.
 */
package org.melvimex.accatoolkit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.melvimex.accatoolkit.beans.Data
import org.melvimex.accatoolkit.home.HomeFragment
import org.melvimex.accatoolkit.onboarding.LoginActivity
import org.melvimex.accatoolkit.onboarding.SplashScreenActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun splashOpensLoginThenMainOnceAuthenticated() {
        // setup runs create, start and resume; with no stored user the splash takes the login
        // branch.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        assertTrue(next<LoginActivity>(splash) is LoginActivity)
        assertTrue(splash.isFinishing)

        // No update server runs here: the bundled content is unpacked
        val main = signedInStart()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.content) is HomeFragment }
        // Exact names in exact order, so a reordered, missing or extra drug fails the test.
        assertEquals(listOf("Adrenaline", "Noradrenaline", "Vasopressine", "Amiodarone", "Lidocaine", "Heparine non fractionnee"),
                Data.drugs.map { it.name })
    }
}
