package it.taldalor.edicola.common

import android.webkit.CookieManager

import it.taldalor.edicola.utils.CookieInfo

/**
 * Writes the cookie [cookieInfo] with [value] into the web views' cookie store (shared with the
 * HTTP client). With [expire] the cookie is written already expired, which removes it. A cookie
 * with no URL or no name configured is not written.
 */
fun setCookieFromInfo(cookieInfo: CookieInfo, value: String, expire: Boolean = false) {
    if (cookieInfo.url == "" || cookieInfo.name == "") return
    val cookie = StringBuilder("${cookieInfo.name}=$value")
    if (cookieInfo.domain != "") cookie.append("; Domain=").append(cookieInfo.domain)
    cookie.append("; Path=").append(if (cookieInfo.path != "") cookieInfo.path else "/")
    if (expire) cookie.append("; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Max-Age=0")
    val cookieManager = CookieManager.getInstance()
    cookieManager.setCookie(cookieInfo.url, cookie.toString())
    cookieManager.flush()
}
