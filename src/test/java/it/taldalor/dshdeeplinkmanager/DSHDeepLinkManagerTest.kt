/*
 * Checks DSHDeepLinkManager.parse against expected DSHDeepLink values and isDeepLink against links
 * that are accepted or refused. It also checks that links built by AppDeepLinks parse back to the
 * action and type they were made with. Refused links surface as DSHDeepLinkException, and the
 * tests compare its message.
 */
package it.taldalor.dshdeeplinkmanager

import it.taldalor.edicola.common.isDeepLink
import it.taldalor.edicola.utils.AppDeepLinks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The dsh:// links parsed by the manager's rules. */
class DSHDeepLinkManagerTest {

    /**
     * The scheme is always "dsh". Map equality ignores order, so params may be listed in any
     * order.
     */
    private fun link(action: String, type: String, vararg params: Pair<String, String>) =
        DSHDeepLink("dsh", action, type, mutableMapOf(*params))

    @Test
    fun reloadMergesPathAndQueryParams() {
        // "id" appears in the path as 1 and in the query as 2, and is expected joined as "1,2".
        // "a+b" is expected decoded to "a b".
        assertEquals(link("reload", "home", "id" to "1,2", "tab" to "news", "q" to "a b"),
            DSHDeepLinkManager.parse("dsh://reload/home/id/1/tab/news?id=2&q=a+b"))
        // The same id in path and query is expected once, as "1" rather than "1,1".
        assertEquals(link("reload", "home", "id" to "1"), DSHDeepLinkManager.parse("dsh://reload/home/id/1?id=1"))
    }

    @Test
    fun storeTakesBuyAndRestoreAsHostOrPath() {
        assertEquals(link("store", "buy", "subscriptionid" to "s1", "src" to "menu"),
            DSHDeepLinkManager.parse("dsh://store/buy/subscriptionid/s1?src=menu"))
        // A bare "buy" host gives action "store" and type "buy", just like the full store path.
        assertEquals(link("store", "buy", "oneshotid" to "o1"), DSHDeepLinkManager.parse("dsh://buy?oneshotid=o1"))
        assertEquals(link("store", "restore"), DSHDeepLinkManager.parse("dsh://restore"))
    }

    @Test
    fun storeRefusesBuyWithoutItemAndUnknownAction() {
        // A buy link without an item id is refused, and so is any store type other than buy or
        // restore.
        assertEquals("item id not found",
            assertThrows(DSHDeepLinkException::class.java) { DSHDeepLinkManager.parse("dsh://buy?src=menu") }.message)
        assertEquals("type not allowed",
            assertThrows(DSHDeepLinkException::class.java) { DSHDeepLinkManager.parse("dsh://store/sell/oneshotid/o1") }.message)
    }

    @Test
    fun appLinksParseBack() {
        val url = "https://www.news.example/a/?ref=push&x=1"
        // The url's own query ("?ref=push&x=1") must come back whole in the url param.
        assertEquals(link("open", "link", "url" to url), DSHDeepLinkManager.parse(AppDeepLinks.createDeepLinkOpenLink(url)))
        assertEquals(link("open", "paywall", "issue" to "2024-01-02", "tab" to "premium"),
            DSHDeepLinkManager.parse(AppDeepLinks.createDeepLinkOpenPaywall("issue=2024-01-02&tab=premium")))
        assertEquals(link("invoke", AppDeepLinks.DEEP_LINK_TYPE_SHOW_MEMORY_MANAGER),
            DSHDeepLinkManager.parse(AppDeepLinks.createDeepLinkInvoke(AppDeepLinks.DEEP_LINK_TYPE_SHOW_MEMORY_MANAGER)))
        // The env type keeps its case as written ("Stage").
        assertEquals(link("env", "Stage"), DSHDeepLinkManager.parse("dsh://env/Stage"))
    }

    @Test
    fun isDeepLinkOnlyForLinksARuleAccepts() {
        assertTrue(DSHDeepLinkManager.isDeepLink(AppDeepLinks.createDeepLinkOpenDownloadedIssues()))
        assertTrue(DSHDeepLinkManager.isDeepLink("dsh://reload/home"))
        assertFalse(DSHDeepLinkManager.isDeepLink("https://www.news.example/a"))
        // The dsh scheme alone is not enough: a link that parse would refuse gives false.
        assertFalse(DSHDeepLinkManager.isDeepLink("dsh://store/sell"))
        assertFalse(DSHDeepLinkManager.isDeepLink("mailto:desk@news.example"))
    }
}
