/*
 * Collects an email and password, sends them to Data.login through the Next button's
 * LoadingLayout, and on completion restarts the app at the splash screen as a fresh task. onCreate
 * connects both buttons to the activity, and onClick sends each button to its action. auth checks
 * the fields before subscribing, and shows a Snackbar when a field is empty or the login fails.
 */
package org.melvimex.accatoolkit.onboarding

import activitystarter.MakeActivityStarter
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.Snackbar
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.beans.Data
import org.melvimex.accatoolkit.entities.BaseActivity
import org.melvimex.accatoolkit.helpers.bindView
import org.melvimex.accatoolkit.helpers.string
import org.melvimex.accatoolkit.helpers.subscribeAutoDisposeComplete
import org.melvimex.accatoolkit.ui.LoadingLayout

@MakeActivityStarter
class LoginActivity : BaseActivity(), View.OnClickListener {
    /**
     * Views come from the bindView delegate by id in activity_login, and they are first read in
     * onCreate after setContentView inflates that layout.
     */
    val cl: ConstraintLayout by bindView(R.id.cl)
    val ivBack: ImageView by bindView(R.id.ivBack)
    val llNext: LoadingLayout by bindView(R.id.llNext)
    val etEmail: EditText by bindView(R.id.etEmail)
    val etPassword: EditText by bindView(R.id.etPassword)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        ivBack.setOnClickListener(this)
        llNext.setOnClickListener(this)
    }

    fun auth() {
        // Both fields must be non-empty. For example, an empty password alone skips the login call
        // and shows the empty_fields message for 2000 ms.
        if (etEmail.string.isNotEmpty() && etPassword.string.isNotEmpty())
            llNext.action(Data.login(etEmail.string, etPassword.string))
                    .subscribeAutoDisposeComplete(
                            {
                                // The error handler is the first lambda: it prints the trace and
                                // shows login_error, leaving the user on this screen to retry.
                                it.printStackTrace()
                                Snackbar.make(cl, R.string.login_error, 2000).show()
                            },
                            {
                                // On success the splash screen is started as a new task with
                                // CLEAR_TASK, so the login screen is not left below it.
                                SplashScreenActivityStarter.startWithFlags(this, Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            }
                    )
        else Snackbar.make(cl, R.string.empty_fields, 2000).show()
    }

    override fun onClick(v: View) {
        // Views are matched by equality, and a click from any other view does nothing.
        when (v) {
            ivBack -> onBackPressed()
            llNext -> auth()
        }
    }
}
