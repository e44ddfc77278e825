/*
 * Kotlin extensions that turn Android widgets, zip entries and blocking calls into RxJava
 * Observables, plus subscriptions that take plain callbacks. A zip entry is written to disk and
 * emitted as one File, EditText changes become a debounced text stream, and daoCall runs a
 * blocking call on the IO scheduler and delivers its result on the main thread.
 */
package org.melvimex.accatoolkit.helpers

import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit

// Closes only the file stream; the input stream stays open
fun File.copyInputStreamToFileNotClosing(inputStream: InputStream) {
	FileOutputStream(this).use {
		inputStream.copyTo(it)
	}
}

/**
 * Disposes right after the first item, so later items never reach onNext; completion is ignored,
 * and nothing is returned that would let the caller cancel earlier.
 */
fun <T> Observable<T>.subscribeAutoDispose(onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
	subscribeWith(object : DisposableObserver<T>() {
		override fun onNext(t: T) {
			onNext.invoke(t)
			dispose()
		}

		override fun onError(e: Throwable) = onError.invoke(e)
		override fun onComplete() {}
	})
}

/**
 * Items are dropped; only an error or the completion reaches the caller.
 */
fun <T> Observable<T>.subscribeAutoDisposeComplete(onError: (Throwable) -> Unit, onComplete: () -> Unit) {
	subscribeWith(object : DisposableObserver<T>() {
		override fun onError(e: Throwable) = onError.invoke(e)
		override fun onComplete() {
			onComplete.invoke()
			dispose()
		}

		override fun onNext(t: T) {}
	})
}

fun ZEntry.writeToFile(dir: File = Environment.getDataDirectory()) = Observable.create<File> { obs ->
	val file = File(dir.absolutePath + "/" + this.name)
	try {
		// The trailing separator stops a sibling prefix from passing: with dir /data/app, the path
		// /data/appx/f starts with /data/app but not with /data/app/.
		val basePath = dir.canonicalPath.let { if (it.endsWith(File.separator)) it else it + File.separator }
		if (!file.canonicalPath.startsWith(basePath)) throw IOException("Entry is outside of the target directory: " + this.name)
		if (file.exists()) file.delete()
		if (isDirectory()) file.mkdir() else file.copyInputStreamToFileNotClosing(inputStream)
		obs.onNext(file)
	} catch (e: Exception) {
		obs.onError(e)
	}
	// After onError the emitter ignores this onComplete; on success the stream ends after its
	// single File.
	obs.onComplete()
}

val EditText.string: String
	get() = text.toString()

fun EditText.setText(text: String) {
	setText(text as CharSequence)
}

/**
 * fromCallable emits the one return value; in RxJava 2 a null return becomes a
 * NullPointerException error.
 */
fun <T> daoCall(call: () -> T): Observable<T> = Observable.fromCallable(call).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Emits only text that stays unchanged for 300 ms, and drops a value equal to the previous one, so
 * typing "ab" quickly emits "ab" once.
 */
fun EditText.afterTextChanged(): Observable<String> = Observable.create<String> { obs ->
	val watcher = object : TextWatcher {
		override fun afterTextChanged(editable: Editable?) {
			obs.onNext(editable.toString())
		}

		override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

		override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

	}
	this.addTextChangedListener(watcher)
	// Disposing the subscription removes its watcher
	obs.setCancellable { this.removeTextChangedListener(watcher) }
}.debounce(300, TimeUnit.MILLISECONDS).distinctUntilChanged()

/**
 * The filter runs on whichever thread subscribes, because no scheduler is set.
 */
fun <T> ArrayList<T>.rxSearch(predicate: (T) -> Boolean): Observable<List<T>> = Observable.fromCallable<List<T>> {
	filter(predicate)
}

fun List<String>.containsIgnoreCase(str: String): Boolean {
	// Both sides are lowercased with the default locale, so "Drug" matches "DRUG".
	for (el in this) if (el.toLowerCase() == str.toLowerCase()) return true
	return false
}

inline fun logd(tag: String, msg: String) {
}
