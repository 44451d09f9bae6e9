package it.taldalor.edicola.services

import android.webkit.CookieManager
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Keeps OkHttp's cookies in the WebView CookieManager, so HTTP calls and web views share one
 * cookie store: cookies set by either are sent by both.
 */
class CustomCookieJar(private val cookieManager: CookieManager) : CookieJar {

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val urlString = url.toString()
        for (cookie in cookies) {
            cookieManager.setCookie(urlString, cookie.toString())
        }
    }

    /**
     * CookieManager gives "name=value; name2=value2" for the URL; each pair is parsed back into a
     * Cookie for that URL. Pairs OkHttp cannot parse are left out.
     */
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val header = cookieManager.getCookie(url.toString()) ?: return emptyList()
        return header.split(";").mapNotNull { pair -> Cookie.parse(url, pair.trim()) }
    }
}
