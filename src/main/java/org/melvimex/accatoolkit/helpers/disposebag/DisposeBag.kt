/*
 * The observer added to the owner's lifecycle reacts only to ON_DESTROY and ignores every other
 * event.
 */
package org.melvimex.accatoolkit.helpers.disposebag

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.Disposable

/**
 * Disposes the subscription when its owner is destroyed.
 */
fun Disposable.disposedWith(owner: LifecycleOwner) {
	owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
		if (event == Lifecycle.Event.ON_DESTROY) dispose()
	})
}
