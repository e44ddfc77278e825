/*
 * Builds two Retrofit clients lazily over one shared OkHttpClient: Service reads the update check
 * and streams content downloads, while ServiceSOAP posts prepared request bodies. StorageHelper.c
 * must hold a value before either service is first read, or the !! in retrofit throws.
 */
package org.melvimex.accatoolkit.helpers

import android.os.Build
import androidx.annotation.StringRes
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.melvimex.accatoolkit.R
import org.melvimex.accatoolkit.beans.Update
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

object ApiManager {

	interface Service {
		@GET("update")
		fun update(): Observable<Update>

		/**
		 * Streaming hands back the body unbuffered, so a large zip is read from the stream rather
		 * than held in memory; the Url argument is used in place of the base URL path.
		 */
		@Streaming
		@GET
		fun download(@Url url: String): Observable<ResponseBody>
	}

	interface ServiceSOAP {
		/**
		 * Both operations post to the same path; only the request body tells them apart.
		 */
		@POST("Services.asmx")
		fun login(@Body body: RequestBody): Observable<ResponseBody>

		@POST("Services.asmx")
		fun saveLanguage(@Body body: RequestBody): Observable<ResponseBody>
	}

	val service: Service by lazy { retrofit(R.string.update_url).create(Service::class.java) }

	val serviceSOAP: ServiceSOAP by lazy { retrofit(R.string.soap_url).create(ServiceSOAP::class.java) }

	private val client: OkHttpClient by lazy {
		OkHttpClient.Builder().apply {
			// TLS 1.2 is off by default below Lollipop
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				// Uses the platform's default trust store (a null KeyStore) and hands that same
				// trust manager to OkHttp alongside the socket factory.
				val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
				trustManagerFactory.init(null as KeyStore?)
				val trustManager = trustManagerFactory.trustManagers[0] as X509TrustManager
				val sslContext = SSLContext.getInstance("TLSv1.2")
				sslContext.init(null, arrayOf(trustManager), null)
				sslSocketFactory(Tls12SocketFactory(sslContext.socketFactory), trustManager)
			}
		}.build()
	}

	// Calls run on the io scheduler; base URLs are the settings in strings.xml
	private fun retrofit(@StringRes baseUrl: Int) = Retrofit.Builder()
		.baseUrl(StorageHelper.c.get()!!.getString(baseUrl))
		.client(client)
		.addConverterFactory(GsonConverterFactory.create(Helper.gson))
		.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
		.build()
}
