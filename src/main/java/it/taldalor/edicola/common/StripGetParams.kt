/*
 * Removes the query part of a URL, so "page?x=1" becomes "page".
 */
package it.taldalor.edicola.common

fun stripGetParams(url: String) : String {
    var fixedUrl = url
    if(fixedUrl.contains("?")) {
        fixedUrl = fixedUrl.substring(0,fixedUrl.indexOf("?"))
    }
    return fixedUrl
}
