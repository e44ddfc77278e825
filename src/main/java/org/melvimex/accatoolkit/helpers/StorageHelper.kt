/*
 * Keeps the user id, locale, ZIP version and authentication flag in one private SharedPreferences
 * file, reached through a weakly held Context. Each public getter and setter goes through
 * storeItem or retrieveItem. Those two write strings, ints and booleans directly and store any
 * other value, such as a Locale, as JSON through Helper.gson. init must run before any other call,
 * because reading the lateinit c earlier throws. If the Context has been collected, reads return
 * their defaults and writes are dropped.
 */
package org.melvimex.accatoolkit.helpers

import android.content.Context
import android.content.SharedPreferences

import java.lang.ref.WeakReference
import java.util.Locale

object StorageHelper {

	private const val USER_PREFS = "UserPrefs"

	private const val AUTHENTICATED = "authenticated"
	private const val LANGUAGE_KEY = "language"
	private const val USER_ID = "USER_ID"
	private const val ZIP_VERSION_KEY = "zip_version"

	/**
	 * Held weakly so the Context can still be collected; sharedPrefs then sees null.
	 */
	lateinit var c: WeakReference<Context>

	fun init(ctx: Context) {
		c = WeakReference(ctx)
	}

	/**
	 * Wipes every key in UserPrefs, including the locale, ZIP version and authentication flag, not
	 * only the id.
	 */
	fun clearUser() {
		clear(USER_PREFS)
	}

	// User

	fun getUserId(default: String = ""): String =
		retrieveItem(USER_PREFS, USER_ID, default)

	fun storeUserId(id: String) = storeItem(USER_PREFS, USER_ID, id)

	/**
	 * A Locale takes the JSON branch of retrieveItem, so the default is returned until a locale
	 * has been stored.
	 */
	fun getLocale(default: Locale = Locale.FRENCH): Locale =
		retrieveItem(USER_PREFS, LANGUAGE_KEY, default)

	fun storeLocale(locale: Locale) = storeItem(USER_PREFS, LANGUAGE_KEY, locale)

	// ZIP

	fun getZipVersion(default: Int = -1) =
		sharedPrefs(USER_PREFS)?.getInt(ZIP_VERSION_KEY, default) ?: default

	fun storeZipVersion(version: Int) = storeItem(USER_PREFS, ZIP_VERSION_KEY, version)

	// Auth

	fun isAuthenticated(default: Boolean = false) =
		sharedPrefs(USER_PREFS)?.getBoolean(AUTHENTICATED, default) ?: default

	/**
	 * Nothing sets this back to false except clearUser.
	 */
	fun onAuth() = storeItem(USER_PREFS, AUTHENTICATED, true)

	private fun sharedPrefs(prefs: String) = c.get()?.getSharedPreferences(prefs, Context.MODE_PRIVATE)

	private fun clear(prefs: String) {
		sharedPrefs(prefs)?.edit()?.apply {
			clear()
			apply()
		}
	}

	/**
	 * apply() commits asynchronously, so a read straight after sees the in-memory value.
	 */
	private fun storeItem(prefs: String, key: String, item: Any) {
		sharedPrefs(prefs)?.edit()?.apply {
			when (item) {
				is String -> putString(key, item)
				is Int -> putInt(key, item)
				is Boolean -> putBoolean(key, item)
				else -> putString(key, Helper.gson.toJson(item))
			}
			apply()
		}
	}

	// Primitive types are read natively, anything else is stored as JSON
	private inline fun <reified V> retrieveItem(prefs: String, key: String, default: V) =
		sharedPrefs(prefs)?.run {
			// Reified V lets Int::class match a Kotlin Int; a String default picks the getString
			// branch.
			when (V::class) {
				String::class -> getString(key, default as String) as V
				Int::class -> getInt(key, default as Int) as V
				Boolean::class -> getBoolean(key, default as Boolean) as V
				else -> if (contains(prefs, key)) Helper.gson.fromJson(getString(key, ""),
					V::class.java) else default
			}
		} ?: default

	/**
	 * Checked before JSON parsing, so a missing key returns default rather than parsing an empty
	 * string.
	 */
	private fun contains(prefs: String, key: String) =
		sharedPrefs(prefs)?.contains(key) ?: false

}
