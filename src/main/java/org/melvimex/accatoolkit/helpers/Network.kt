/*
 * Bridges Retrofit calls into RxJava Observables and sets IO and main-thread scheduling.
 */
package org.melvimex.accatoolkit.helpers

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Work runs on the IO scheduler, and results arrive on the main thread.
 */
fun <T> Observable<T>.request() = observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())


fun Call<ResponseBody>.toObservable(): Observable<ResponseBody> {
	// The call is enqueued on subscription, and each response ends the stream with either one body
	// or one error.
	return Observable.create { emitter ->
		this.enqueue(object : Callback<ResponseBody> {
			override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
				try {
					if (response.isSuccessful) {
						// A successful response with no body emits an empty body instead of null.
						emitter.onNext(response.body() ?: ResponseBody.create(null, ""))
						emitter.onComplete()
					} else {
						// The error text is the error body, or the HTTP message when there is no
						// error body; reading it can throw an IOException, which is caught below.
						val err = response.errorBody()?.string() ?: response.message()
						emitter.onError(Throwable(err))
					}

				} catch (e: IOException) {
					e.printStackTrace()
					emitter.onError(Throwable(e.localizedMessage))
				}
			}

			override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
				emitter.onError(t)
			}
		})
	}
}
