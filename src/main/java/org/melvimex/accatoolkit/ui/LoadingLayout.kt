/*
 * Lays a centred loading spinner over a single content view and swaps their visibility with an
 * animated transition. action wraps an Observable so the spinner shows on subscribe and hides on
 * error, or on completion or each item.
 */
package org.melvimex.accatoolkit.ui

import android.content.Context
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.Observable
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.helpers.Helper

class LoadingLayout : FrameLayout {

    /**
     * Added in the constructor before any inflated children, so it sits at child index 0.
     */
    var progress: AVLoadingIndicatorView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        progress = AVLoadingIndicatorView(context).apply {
            setIndicator("BallTrianglePathIndicator")
            setIndicatorColor(ContextCompat.getColor(context, R.color.colorAccent))
            layoutParams = LayoutParams(
                Helper.getValueInPX(40f, context),
                Helper.getValueInPX(40f, context)
            ).apply {
                gravity = Gravity.CENTER
            }
        }

        addView(progress)
        progress.visibility = View.GONE
    }

    /**
     * The content must be the view at index 1, the first child added after the spinner.
     */
    fun getContent(): View = getChildAt(1)

    fun toggle() {
        // Each view is flipped on its own, so they stay opposite only if they start as spinner
        // GONE and content visible.
        TransitionManager.beginDelayedTransition(this)
        progress.visibility = if (progress.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        getContent().visibility = if (getContent().visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /**
     * Toggles must pair up: the subscribe toggle shows the spinner, and one later toggle hides it.
     * If the stream is disposed before it finishes, the spinner stays shown.
     */
    fun <T> action(obs: Observable<T>, onNext : Boolean = false): Observable<T> {
        var observable = obs
            .doOnSubscribe { toggle() }
            .doOnError { toggle() }

        if (onNext) {
            // Toggles on every item, so two items show, hide, then show the spinner again, and
            // completion adds no toggle.
            observable = observable.doOnNext { toggle() }
        }
        else {
            observable = observable.doOnComplete { toggle() }
        }

        return observable
    }
}
