/*
 * Loads the app's offline content and drug lists, and signs users in through a SOAP service. init
 * asks the server for the current archive version. It downloads and unpacks the archive into the
 * files directory when that version is newer or index.html is missing, and falls back to files
 * already extracted or the bundled toolkit.zip on any error. parseDrugs then fills the shared
 * searchablePages, drugsEN and drugsFR on a computation thread and emits on the main thread.
 * initDB or init must run before db is used, and parseDrugs must finish before drugs is read.
 */
package org.melvimex.accatoolkit.beans

import android.content.Context
import android.text.TextUtils
import androidx.room.Room
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.nio.charset.Charset
import java.util.Locale
import okhttp3.MediaType
import okhttp3.RequestBody
import org.melvimex.accatoolkit.beans.database.AppDatabase
import org.melvimex.accatoolkit.helpers.ApiManager
import org.melvimex.accatoolkit.helpers.Helper
import org.melvimex.accatoolkit.helpers.StorageHelper
import org.melvimex.accatoolkit.helpers.request
import org.melvimex.accatoolkit.helpers.subscribeAutoDispose
import org.melvimex.accatoolkit.helpers.writeToFile
import org.jsoup.Jsoup
import fr.arnaudguyon.xmltojsonlib.XmlToJson

object Data {

    /**
     * Refilled by loadPages, which clears it first so that a locale switch replaces the pages
     * rather than appending to them.
     */
    var searchablePages = ArrayList<SearchablePage>()
    lateinit var drugsEN: ArrayList<Drug>
    lateinit var drugsFR: ArrayList<Drug>
    lateinit var db: AppDatabase

    /**
     * Any locale other than Locale.FRENCH gets the English list; reading this before parseDrugs
     * has assigned both lateinit lists throws.
     */
    val drugs get() = if (StorageHelper.getLocale() == Locale.FRENCH) drugsFR else drugsEN

    fun fileContent(ctx: Context, fileName: String): String {
        // Decodes with the platform default charset and throws if the file does not exist.
        return File(ctx.filesDir, fileName).inputStream().use { it.readBytes() }.toString(
                Charset.defaultCharset())
    }

    /**
     * Emits true once the EUDID from the response is stored; if any nested element is missing,
     * getJSONObject throws and the observable errors instead.
     */
    fun login(email: String, password: String): Observable<Boolean> {
        // htmlEncode escapes the credentials so that characters such as < or & cannot break the
        // XML envelope.
        return ApiManager.serviceSOAP.login(RequestBody.create(
                MediaType.parse("text/xml; charset=utf-8"),
                """<?xml version='1.0' encoding='utf-8'?><soap:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body><AuthenticateUser xmlns='http://services.example/webservices/Services'><secretKey>YOUR_SECRET_KEY</secretKey><username>${TextUtils.htmlEncode(email)}</username><password>${TextUtils.htmlEncode(password)}</password></AuthenticateUser></soap:Body></soap:Envelope>""")).flatMap { response ->
            val json = XmlToJson.Builder(response.string()).build().toJson()
            val id = json!!.getJSONObject("soap:Envelope").getJSONObject("soap:Body").getJSONObject("AuthenticateUserResponse").getJSONObject("AuthenticateUserResult").getString("EUDID")
            StorageHelper.storeUserId(id)
            // Runs after storeUserId because saveLanguage returns early when no user id is stored.
            saveLanguage()
            StorageHelper.onAuth()
            Observable.just(true)
        }.request()
    }

    fun saveLanguage() {
        if (StorageHelper.getUserId("").isEmpty()) return
        // Fire-and-forget: the result is ignored and failures are only printed.
        ApiManager.serviceSOAP.saveLanguage(RequestBody.create(MediaType.parse("text/xml; charset=utf-8"),
                """<?xml version='1.0' encoding='utf-8'?><soap:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body><SetToolkitLanguage xmlns='http://services.example/webservices/Services'><secretKey>YOUR_SECRET_KEY</secretKey><escID>${StorageHelper.getUserId("")}</escID><language>${if (StorageHelper.getLocale() == Locale.FRENCH) "fr" else "en"}</language></SetToolkitLanguage></soap:Body></soap:Envelope>"""))
                .request()
                .subscribeAutoDispose({ }, { it.printStackTrace() })
    }

    fun init(ctx: Context): Observable<ArrayList<Drug>> {
        initDB(ctx)
        return ApiManager.service.update().flatMap {
            // Download the content archive only when a newer version is available
            if (it.version <= StorageHelper.getZipVersion() && File(ctx.filesDir, "index.html").exists()) {
                parseDrugs(ctx)
            } else {
                // The version is kept only once its archive is unpacked, so a failed download is tried again
                downloadZip(ctx, it.url).doOnComplete { StorageHelper.storeZipVersion(it.version) }.andThen(parseDrugs(ctx))
            }
        }.onErrorResumeNext { t: Throwable ->
            t.printStackTrace()
            // Errors from the update call, the download or parsing all end up here, so the app
            // still opens with local content.
            downloadLocal(ctx)
        }
    }

    fun initDB(ctx: Context) {
        // Replaces db on every call; the application context keeps the database from holding on to
        // an Activity.
        db = Room.databaseBuilder(ctx.applicationContext,
                AppDatabase::class.java, "escDB").build()
    }

    fun initLocal(ctx: Context): Observable<ArrayList<Drug>> {
        initDB(ctx)
        return downloadLocal(ctx)
    }

    fun downloadLocal(ctx: Context): Observable<ArrayList<Drug>> {
        return if (File(ctx.filesDir, "index.html").exists()) {
            parseDrugs(ctx)
        } else {
            // Unpack the bundled archive when no content has been extracted yet
            val stream = ctx.assets.open("toolkit.zip")
            // concatMap writes the entries one at a time in archive order, and BUFFER keeps
            // pending writes if the writer falls behind.
            Completable.fromPublisher(Helper.unzip(stream).concatMap { it.writeToFile(ctx.filesDir).toFlowable(BackpressureStrategy.BUFFER) })
                    .andThen(parseDrugs(ctx))
        }
    }

    fun downloadZip(ctx: Context, url: String): Completable {
        return Completable.fromObservable(ApiManager.service.download(url).flatMap {
            // Unzips straight from the response byte stream, so entries are written as they are
            // read.
            Helper.unzip(it.byteStream()).toObservable().concatMap { it.writeToFile(ctx.filesDir) }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun parseDrugs(ctx: Context): Observable<ArrayList<Drug>> {
        // Always emits the English list; callers needing the localized list read drugs.
        return Observable.create<ArrayList<Drug>> {
            loadPages(ctx, StorageHelper.getLocale())
            drugsEN = ArrayList(Helper.gson.fromJson(fileContent(ctx, "locales/en/search_drug.json"), Array<Drug>::class.java).toList())
            drugsFR = ArrayList(Helper.gson.fromJson(fileContent(ctx, "locales/fr/search_drug.json"), Array<Drug>::class.java).toList())
            it.onNext(drugsEN)
            it.onComplete()
        }.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
    }

    fun loadPages(ctx: Context, locale: Locale) {
        searchablePages.clear()
        val files = File(ctx.filesDir, "/html/${if (locale == Locale.FRENCH) "fr" else "en"}").listFiles()
        for (file in files) {
            val content = file.readText()
            // Only pages with a data-label element are searchable, and that attribute becomes the
            // page title.
            val title = Jsoup.parse(content).select("div[data-label]").attr("data-label")
            // Content is stored after Helper.stripDiacritics so that searches can match it in that
            // form.
            if (title.isNotEmpty()) searchablePages.add(SearchablePage(file.name, title, Helper.stripDiacritics(content)))
        }
    }

    /**
     * French is offered only when the extracted archive contains the French table of contents.
     */
    fun canSwitchLang(ctx: Context) = File(ctx.filesDir, "/html/fr/toc.html").exists()
}
