/*
 * Entry screen that finishes itself on every path, so back never returns to it: an unauthenticated
 * start opens LoginActivity at once, while a signed-in start waits for Data.init to succeed before
 * opening MainActivity.
 */
package org.melvimex.accatoolkit.onboarding

import activitystarter.MakeActivityStarter
import android.content.Intent
import android.os.Bundle
import org.melvimex.accatoolkit.MainActivity
import org.melvimex.accatoolkit.beans.Data
import org.melvimex.accatoolkit.entities.BaseActivity
import org.melvimex.accatoolkit.helpers.StorageHelper
import org.melvimex.accatoolkit.helpers.subscribeAutoDispose

/**
 * Opens the login screen for a new user; otherwise loads the content, then opens the main screen.
 */
@MakeActivityStarter
class SplashScreenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!StorageHelper.isAuthenticated()) {
            LoginActivityStarter.start(this)
            finish()
        } else {
            Data.init(this).subscribeAutoDispose({
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }, {
                it.printStackTrace()
                finish()
            })
        }
    }
}
