/*
 * Builds an analytics event map from optional screen and article details. A key is added only when
 * its argument differs from its default: an empty string, null or -1. A Timone fills the
 * newspaper, edition, issue date and page count, and a later non-empty pubDate then replaces the
 * issue date. The caller gets a read-only Map type backed by a mutable map.
 */
package it.taldalor.edicola.models.local

import android.graphics.Rect
import it.taldalor.flipper.models.Timone

/**
 * Return the map of stats parameters; empty or default values are left out.
 */
fun statsParamsMap(origin: String = "",
                   newspaperDescription: String? = "",
                   editionDescription: String? = "",
                   timone: Timone? = null,
                   page: String? = "",
                   categoryTerm: String? = "",
                   searchTerm: String? = "",
                   articleTitle: String? = "",
                   trackRef: String? = "",
                   pubDate: String? = "",
                   where: String? = "",
                   tabName: String? = "",
                   textDirection: String? = "",
                   zoomDirection: String? = "",
                   autoMemoryCleanEnabled: Boolean? = null,
                   wtG: String? = "",
                   articleRef: String = "",
                   wordCount: Int = -1,
                   geometryData: List<List<GeometryData>>? = null,
                   rects: List<Rect>? = null,
                   pageIndex: Int = -1
): Map<String, Any> {

    val eventMap = mutableMapOf<String, Any>()

    // origin cannot be null, so only the empty string is skipped.
    if (origin != "") eventMap["origin_track"] = origin

    // Timone params
    if (!newspaperDescription.isNullOrEmpty()) eventMap["newspaper_description"] = newspaperDescription
    if (!editionDescription.isNullOrEmpty()) eventMap["edition_description"] = editionDescription
    // This block runs after the description arguments, so a Timone's descriptions overwrite them.
    // page_section is written even when categoryTerm is null, as an empty string.
    timone?.let {
        eventMap["newspaper"] = it.newspaper
        eventMap["newspaper_description"] = it.newspaperDescription
        eventMap["edition"] = it.edition
        eventMap["edition_description"] = it.editionDescription
        eventMap["page_section"] = categoryTerm ?: ""
        eventMap["pub_date"] = it.issue
        // tot_pages is stored as a string, so a Timone with 12 pages gives "12".
        eventMap["tot_pages"] = it.pages.size.toString()
    }

    // This runs after the Timone block, so a non-empty pubDate replaces it.issue.
    if (!pubDate.isNullOrEmpty()) eventMap["pub_date"] = pubDate
    // page is the only key that is always present; it is an empty string when page is null.
    eventMap["page"] = page ?: ""
    if (!categoryTerm.isNullOrEmpty()) eventMap["category_term"] = categoryTerm
    if (!searchTerm.isNullOrEmpty()) eventMap["search_term"] = searchTerm
    if (!articleTitle.isNullOrEmpty()) eventMap["detail_title"] = articleTitle
    if (!trackRef.isNullOrEmpty()) eventMap["track_ref"] = trackRef
    if (!where.isNullOrEmpty()) eventMap["where"] = where
    if (!tabName.isNullOrEmpty()) eventMap["tab_name"] = tabName
    if (!textDirection.isNullOrEmpty()) eventMap["text_increment"] = textDirection
    if (!zoomDirection.isNullOrEmpty()) eventMap["zoom_direction"] = zoomDirection
    // The Boolean is sent as "on" or "off", and the key is left out when the value is null.
    autoMemoryCleanEnabled?.let {
        eventMap["auto_memory_clean_enabled"] = if (it) {
            "on"
        } else {
            "off"
        }
    }

    if (!wtG.isNullOrEmpty()) eventMap["wt_g"] = wtG
    if (articleRef != "") eventMap["article_ref"] = articleRef
    // A wordCount of -1 means there is no count; 0 is kept and sent as an Int.
    if (wordCount != -1) eventMap["article_word_count"] = wordCount

    geometryData?.let { eventMap["geometry_data"] = it }
    rects?.let { eventMap["rects"] = it }

    // -1 means there is no index; any other value, including 0, is stored as an Int under the key
    // is_single_page.
    if (pageIndex != -1) eventMap["is_single_page"] = pageIndex

    return eventMap
}
