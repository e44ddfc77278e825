/*
 * Gives fragments the same lifecycle hooks as BaseActivity: ActivityStarter arguments are filled
 * on create and saved with the instance state, and each resume is reported to AnalyticsHelper.
 */
package org.melvimex.accatoolkit.entities

import activitystarter.ActivityStarter
import android.os.Bundle
import androidx.fragment.app.Fragment
import org.melvimex.accatoolkit.helpers.AnalyticsHelper

abstract class BaseFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStarter.fill(this, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ActivityStarter.save(this, outState)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsHelper.track(this)
    }
}
