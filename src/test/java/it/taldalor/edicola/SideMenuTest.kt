/*
 * Opens the main screen through the splash against a local backend and checks the side drawer. The
 * tests cover what its header shows when logged out, logged in and subscribed, how a header row
 * opens and closes its children, and that an item sends its deep link and closes the drawer. The
 * drawer slides only when computeScroll runs, so every action is followed by a simulated second of
 * frames. One test drives SideNavAdapter on its own to check that rebinding a header row leaves
 * its title margin where it should be.
 */
package it.taldalor.edicola

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import it.taldalor.edicola.models.view.SideNavItem
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.adapters.SideNavAdapter
import it.taldalor.edicola.ui.fragments.MemoryManagerFragment
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.models.remote.AuthResponse
import it.taldalor.edicola.utils.CustomSubscriptionHandler
import it.taldalor.edicola.utils.GigyaProfileHandler
import it.taldalor.edicola.utils.PreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The side menu of the main screen, with the services config of the backend replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp-xxhdpi") // a phone: the menu's rows are 140 to 180 px high
class SideMenuTest {
    private val runner = AppRunner()
    private lateinit var backend: BackendServer
    /**
     * The subscription-benefits label, expected in every header state tested.
     */
    private val info = "Vantaggi dell'abbonamento"
    // the entries of the services config (the header closed), then the footer's contact-us label
    private val menu = listOf("Le mie copie", "Il sito", "Scrivi alla redazione")

    @Before
    fun start() {
        PreferencesManager.setOnBoardingTutorialShown(runner.app, true)
        backend = AppRunner.startBackend()
    }

    @After
    fun stop() {
        backend.stop()
    }

    /** The main screen opened by the splash, once the services config is loaded. */
    private fun main(): FragmentActivity {
        runner.launch()
        return runner.follow()!!.also { assertTrue(it is MainActivity) } as FragmentActivity
    }

    private fun drawer(main: FragmentActivity) = main.findViewById<DrawerLayout>(R.id.main_drawer)

    /** A second of frames; the menu slides at each frame drawn (computeScroll), which views don't get here. */
    private fun settle(main: FragmentActivity) = repeat(60) {
        // 60 frames of 17 ms make about 1,020 ms. computeScroll runs on each frame because nothing
        // draws the views here, and without it the drawer would never finish opening or closing.
        drawer(main).computeScroll()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17))
    }

    /**
     * Blank texts are dropped so that empty labels do not shift the expected lists.
     */
    private fun shown(view: View) = runner.texts(view).filter { it.isNotBlank() }

    /** Opens the menu with its button: what it shows, top to bottom. */
    private fun openMenu(main: FragmentActivity): List<String> {
        main.findViewById<View>(R.id.main_menu_button).performClick()
        settle(main)
        // Checked after settling, so it proves the slide completed.
        assertTrue(drawer(main).isDrawerOpen(GravityCompat.START))
        return shown(main.findViewById(R.id.side_nav))
    }

    private fun list(main: FragmentActivity) = main.findViewById<RecyclerView>(R.id.side_nav_list)

    private fun tap(main: FragmentActivity, title: String) {
        // A row matches only if its single non-blank text is the title, and first throws if no row
        // matches.
        list(main).children.first { shown(it) == listOf(title) }.performClick()
        settle(main)
    }

    @Test
    fun loggedOutTheHeaderOffersLoginAndSubscription() {
        // Logged out, the header shows the login prompt and both buttons above the menu entries.
        assertEquals(listOf("Accedi per leggere i numeri del tuo abbonamento", "Accedi", "Abbonati", info) + menu, openMenu(main()))
    }

    @Test
    fun loggedInTheHeaderShowsTheUserAndASubscriptionHidesTheSubscribeButton() {
        runner.app.getSharedPreferences("gigya_session", 0).edit().putString("user_data",
            """{"UID": "u1", "email": "anna@news.example", "displayName": "Anna"}""").commit()
        (DSApplication.profileHandler as GigyaProfileHandler).init()
        // The session data is written and the profile handler re-read before the screen opens, so
        // the header shows the display name in place of the login prompt.
        val main = main()
        assertEquals(listOf("Anna", "Abbonati", info) + menu, openMenu(main))

        // The drawer is closed first so that the next openMenu opens it afresh after the
        // subscription update.
        drawer(main).closeDrawer(GravityCompat.START)
        settle(main)
        (DSApplication.subscriptionHandler as CustomSubscriptionHandler).update(AuthResponse(is_subscriber = true))
        // As a subscriber the subscribe button is gone, and everything else stays the same.
        assertEquals(listOf("Anna", info) + menu, openMenu(main))
    }

    @Test
    fun aHeaderBoundAgainKeepsItsTitleMarginAndShowsItsOwnIcon() {
        val list = RecyclerView(runner.app).apply { layoutManager = LinearLayoutManager(runner.app) }
        // The click handler ignores its arguments, since only binding is checked.
        val adapter = SideNavAdapter { _, _ -> }
        adapter.updateMenuItems(list, listOf(SideNavItem.Header("Senza icona", "", 0, emptyList()),
            SideNavItem.Header("Con icona", DSApplication.settings.urlStaticFiles + "covers/quotidiano-citta.png", 0, emptyList())))
        // One holder of the header type is reused for every bind, as a recycled row would be.
        val holder = adapter.onCreateViewHolder(list, SideNavAdapter.TYPE_TOP)
        fun margin() = (holder.itemView.findViewById<View>(R.id.side_nav_top_title).layoutParams as ViewGroup.MarginLayoutParams).marginStart
        adapter.onBindViewHolder(holder, 0)
        val withoutIcon = margin()
        // Binding the same iconless header twice must leave the margin unchanged, so each bind
        // sets it rather than adding to it.
        adapter.onBindViewHolder(holder, 0)
        assertEquals(withoutIcon, margin())
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.side_nav_top_icon).visibility)
        // With an icon, the title's start margin is 18 less than without one.
        assertEquals(withoutIcon - 18, margin())
    }

    @Test
    fun aHeaderOpensAndClosesItsChildren() {
        val main = main()
        openMenu(main)
        tap(main, "Le mie copie")
        // Tapping the header inserts its two children below it, and a second tap removes them.
        assertEquals(listOf("Le mie copie", "Copie scaricate", "Gestione memoria", "Il sito"), shown(list(main)))
        tap(main, "Le mie copie")
        assertEquals(listOf("Le mie copie", "Il sito"), shown(list(main)))
    }

    @Test
    fun anItemSendsItsDeepLinkWhichClosesTheMenu() {
        val main = main()
        openMenu(main)
        tap(main, "Le mie copie")
        tap(main, "Gestione memoria")
        // The item's broadcast carries the memory manager link. That link puts
        // MemoryManagerFragment in the main overlay and closes the drawer.
        assertEquals("dsh://invoke/show_memory_manager",
            shadowOf(runner.app).broadcastIntents.last().getStringExtra(DeepLinkBroadcastReceiver.EXTRA_DEEP_LINK))
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.main_overlay) is MemoryManagerFragment)
        assertFalse(drawer(main).isDrawerOpen(GravityCompat.START))
    }
}
