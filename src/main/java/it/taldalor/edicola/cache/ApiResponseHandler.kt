/*
 * Caches API responses as Gson JSON in a private SharedPreferences file. handleResponse is the
 * entry point: fresh data is stored and returned, and null data is replaced by the last stored
 * copy. Both paths build their preference key with keyWithTag, so save and read must use the same
 * key and tag.
 */
package it.taldalor.edicola.cache

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import it.taldalor.utils.Utils

class ApiResponseHandler(val context: Context) {
    private val cachePreferences: SharedPreferences

    companion object {
        val CACHE_PREFERENCES_KEY = "api_responses_cache"
    }

    init {
        cachePreferences = context.getSharedPreferences(CACHE_PREFERENCES_KEY, Context.MODE_PRIVATE)
    }

    private fun _saveData(key: String, json: String) {
        val editor = cachePreferences.edit()
        editor.putString(key, json)
        editor.apply()
    }

    private fun _getData(key: String): String? {
        return cachePreferences.getString(key, null)
    }

    /**
     * An empty tag leaves the key unchanged. Otherwise an underscore and the normalized tag are
     * appended, so "issues" with tag "X" becomes "issues_" followed by the normalized form of "X".
     */
    private fun keyWithTag(key: String, tag: String = "") : String {
        var k = key
        if (tag != "") {
            k += "_" + Utils.normalizeStringWithOption(tag, true)
        }
        return k
    }

    /**
     * A call with null data loads the copy stored by an earlier call with the same key and tag. A
     * non-null value overwrites that copy, because the write uses apply().
     */
    fun <T> handleResponse(key: String, data: T?, classOfT: Class<T>, tag: String = ""): T? {
        var returnData: T? = data
        if (data != null) {
            saveResponse(key, tag, data)
        } else {
            returnData = getResponse(key, tag, classOfT)
        }
        return returnData
    }

    fun <T> saveResponse(key: String, tag: String = "", data: T) {
        val key = keyWithTag(key, tag)
        val json = Gson().toJson(data)
        _saveData(key, json)
    }

    fun <T> getResponse(key: String, tag: String = "", classOfT: Class<T>): T? {
        val key = keyWithTag(key, tag)
        // When nothing is stored under this key, null is passed to Gson.
        return Gson().fromJson(_getData(key), classOfT)
    }
}
