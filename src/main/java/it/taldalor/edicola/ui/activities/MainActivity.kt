package it.taldalor.edicola.ui.activities

import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import it.taldalor.dshdeeplinkmanager.DSHDeepLinkException
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import it.taldalor.dshinapppurchase.PurchaseActivity
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.loadHiddenFragment
import it.taldalor.edicola.common.openChromeCustomTab
import it.taldalor.edicola.common.showAsoBanner
import it.taldalor.edicola.common.showBannerInfo
import it.taldalor.edicola.models.view.SideNavItem
import it.taldalor.edicola.ui.adapters.ContentFragmentAdapter
import it.taldalor.edicola.ui.adapters.SideNavAdapter
import it.taldalor.edicola.ui.fragments.ArchiveFragment
import it.taldalor.edicola.ui.fragments.DownloadedIssuesFragment
import it.taldalor.edicola.ui.fragments.FavoritesFragment
import it.taldalor.edicola.ui.fragments.InfoFragment
import it.taldalor.edicola.ui.fragments.MemoryManagerFragment
import it.taldalor.edicola.ui.fragments.NewsstandFragment
import it.taldalor.edicola.ui.fragments.SearchFragment
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.CustomSettings
import it.taldalor.edicola.utils.CustomSubscriptionHandler
import it.taldalor.edicola.utils.GigyaProfileHandler
import it.taldalor.edicola.utils.PaymentsHandler
import it.taldalor.edicola.viewmodels.MemoryManagerViewModel

import org.json.JSONException
import org.json.JSONObject

import java.net.URLEncoder

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * The main tabbed screen (newsstand, archive, info page, side menu, deep links).
 */
class MainActivity : AppCompatActivity() {

    companion object {
        /** Set when the app comes back to the foreground: the current tab reloads on resume. */
        var mustReloadTab: Boolean = false
        /** Set when the app comes back to the foreground: the hidden login action runs on resume. */
        var callHiddenLoginOnResume: Boolean = false
    }

    /**
     * A rule on the buttons of the bottom bar, as the application gives them
     * (DSApplication.getBottomButtonsRules()).
     */
    class BottomButtonRule

    private lateinit var mPager: ViewPager2
    private lateinit var mContentAdapter: ContentFragmentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The screens in the pager, in the order of their bottom buttons.
        mContentAdapter = ContentFragmentAdapter(this)
        mContentAdapter.addFragment(NewsstandFragment())
        mContentAdapter.addFragment(ArchiveFragment())
        mContentAdapter.addFragment(InfoFragment())
        mContentAdapter.addFragment(FavoritesFragment())
        mContentAdapter.addFragment(SearchFragment())
        mPager = findViewById(R.id.main_pager)
        mPager.adapter = mContentAdapter
        // The screens are switched by the bottom buttons only.
        mPager.isUserInputEnabled = false

        val bottomButtons = listOf<View>(findViewById(R.id.bottom_button_newsstand), findViewById(R.id.bottom_button_archive), findViewById(R.id.bottom_button_info),
            findViewById(R.id.bottom_button_favorites), findViewById(R.id.bottom_button_search))
        bottomButtons.forEachIndexed { position, button ->
            button.setOnClickListener {
                // a screen shown over the pager closes
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                mPager.setCurrentItem(position, false)
            }
        }
        setUpSideNav()
        mPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                bottomButtons.forEachIndexed { index, button -> button.isSelected = index == position }
            }
        })

        // The pager hides while a screen shows over it.
        supportFragmentManager.addOnBackStackChangedListener {
            val over = supportFragmentManager.backStackEntryCount > 0
            findViewById<View>(R.id.main_overlay).visibility = if (over) View.VISIBLE else View.GONE
            mPager.visibility = if (over) View.GONE else View.VISIBLE
        }
        ContextCompat.registerReceiver(this, mDeepLinkReceiver, IntentFilter(DeepLinkBroadcastReceiver.ACTION_DEEP_LINK),
            ContextCompat.RECEIVER_NOT_EXPORTED)
        // A recreated activity has already acted on its intent.
        if (savedInstanceState == null) {
            // issues kept longer than their storage time go at each start
            (application as DSApplication).appComponent.inject(mMemoryManagerViewModel)
            mMemoryManagerViewModel.autoDelete()
            // the notices of the start: the timed info banner and the store-rating dialog
            showBannerInfo(this)
            showAsoBanner(this, DSApplication.settings)
            onLinksOf(intent)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Side menu
    ///////////////////////////////////////////////////////////////////////////
    private lateinit var mDrawer: DrawerLayout
    private val mSideNavAdapter: SideNavAdapter = SideNavAdapter { position, item ->
        when (item) {
            is SideNavItem.Header -> if (item.totChildren > 0) mSideNavAdapter.updateMenuHeaderOnClick(position, item)
            // the link is acted on by onLink, which closes the menu
            is SideNavItem.ListItem -> item.action?.takeIf { it != "" }?.let { DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(this, it) }
        }
    }

    /** The application's header and footer views around the menu entries of the services config. */
    private fun setUpSideNav() {
        mDrawer = findViewById(R.id.main_drawer)
        findViewById<View>(R.id.main_menu_button).setOnClickListener { mDrawer.openDrawer(GravityCompat.START) }
        // a vertical LinearLayout: its views fill its width
        val panel = findViewById<LinearLayout>(R.id.side_nav)
        val factory = DSApplication.sideNavViewsFactory ?: return
        val header = factory.createHeaderView(this)
        header?.let { panel.addView(it, 0) }
        // the signed-in user's name opens the profile dialog
        header?.findViewById<View>(R.id.side_nav_logged_user)?.setOnClickListener {
            (DSApplication.profileHandler as? GigyaProfileHandler)?.showProfileDialog(this)
        }
        factory.createFooterView(this)?.let { panel.addView(it) }
        val list = findViewById<RecyclerView>(R.id.side_nav_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = mSideNavAdapter
        mSideNavAdapter.updateMenuItems(list, factory.createMenuItems())
    }

    ///////////////////////////////////////////////////////////////////////////
    // Tab reload, hidden login and deep links
    ///////////////////////////////////////////////////////////////////////////
    private val mDeepLinkReceiver = DeepLinkBroadcastReceiver { deepLink -> onLink(deepLink) }
    private val mMemoryManagerViewModel: MemoryManagerViewModel by viewModels()

    override fun onResume() {
        super.onResume()
        if (mustReloadTab) {
            mustReloadTab = false
            reloadCurrentTab()
        }
        if (callHiddenLoginOnResume) {
            callHiddenLoginOnResume = false
            val factory = DSApplication.hiddenFragmentFactory
            loadHiddenFragment(this, factory, factory?.onLoginHiddenAction)
        }
    }

    /** MemoryManagerFragment brings this screen back (CLEAR_TOP) with a deep_link extra. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        onLinksOf(intent)
    }

    override fun onDestroy() {
        unregisterReceiver(mDeepLinkReceiver)
        super.onDestroy()
    }

    /** The links the intent carries: deep_link, opening_url, the push JSON's "u", the data. */
    private fun onLinksOf(intent: Intent) {
        intent.getStringExtra("deep_link")?.let { onLink(it) }
        intent.getStringExtra("opening_url")?.let { onLink(it) }
        intent.getStringExtra("push_notification_json")?.let { json ->
            try {
                JSONObject(json).optString("u").takeIf { it != "" }?.let { onLink(it) }
            } catch (e: JSONException) {
                Timber.e("PUSH - errore json push data %s", e.message)
            }
        }
        intent.data?.let { onLink(it.toString()) }
    }

    /** Acts on a deep link; a plain link opens in a custom tab. */
    private fun onLink(link: String) {
        mDrawer.closeDrawer(GravityCompat.START)
        val deepLink = try {
            DSHDeepLinkManager.parse(link)
        } catch (e: DSHDeepLinkException) {
            // A dsh:// link no rule accepts is not opened: the custom tab would hand it back to the app.
            if (Uri.parse(link).scheme == AppDeepLinks.SCHEME) Timber.e("Deeplink parsing error %s ", e.message)
            else openChromeCustomTab(link)
            return
        }
        when (deepLink.action) {
            AppDeepLinks.ACTION_OPEN -> when (deepLink.type) {
                AppDeepLinks.TYPE_LINK -> deepLink.params[AppDeepLinks.PARAM_URL]?.let { onLink(it) }
                AppDeepLinks.TYPE_PAYWALL -> openPaywall(deepLink.params)
                AppDeepLinks.TYPE_DOWNLOADED_ISSUES -> showOverPager(DownloadedIssuesFragment())
            }
            AppDeepLinks.ACTION_INVOKE ->
                if (deepLink.type == AppDeepLinks.DEEP_LINK_TYPE_SHOW_MEMORY_MANAGER) showOverPager(MemoryManagerFragment())
            "reload" -> reloadCurrentTab()
            "store" -> (DSApplication.paymentsHandler as PaymentsHandler).createPurchaseIntent(this, deepLink.type, deepLink.params)
                ?.let { startActivityForResult(it, PurchaseActivity.REQUEST_CODE) }
            AppDeepLinks.ACTION_ENV -> if (deepLink.type == "Stage") switchToPreview()
        }
    }

    /** A purchase validated by PurchaseActivity: the subscription and the current tab are brought up to date. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PurchaseActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            val uid = DSApplication.profileHandler?.cachedUserData()?.get(GigyaProfileHandler.USER_DATA_UID)
            lifecycleScope.launch {
                (DSApplication.subscriptionHandler as? CustomSubscriptionHandler)?.refresh(uid)
                reloadCurrentTab()
            }
        }
    }

    /** A new instance of the current tab's screen takes its place. */
    private fun reloadCurrentTab() {
        val position = mPager.currentItem
        val current = mContentAdapter.getItemAt(position) ?: return
        val fresh = supportFragmentManager.fragmentFactory.instantiate(classLoader, current.javaClass.name)
        fresh.arguments = current.arguments
        mContentAdapter.replaceFragmentAt(position, fresh)
    }

    private fun showOverPager(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_overlay, fragment)
            .addToBackStack(null)
            .commit()
    }

    /** The paywall page of the services config, with the link's parameters as its query. */
    private fun openPaywall(params: Map<String, String>) {
        val url = DSApplication.settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_PAYWALL_URL)
        if (url == "") {
            Timber.e("Paywall url not configured")
            return
        }
        val query = params.entries.joinToString("&") { URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8") }
        val separator = if (url.contains("?")) "&" else "?"
        startActivity(SecondaryPageActivity.makeIntent(this, if (query == "") url else url + separator + query))
    }

    /** As the splash does for the same link; the services of the preview backend load at the next start. */
    private fun switchToPreview() {
        if (DSApplication.settings.preview) return
        DSApplication.settings.preview = true
        DSApplication.bootstrapCompleted = false
        Toast.makeText(this, "Sei in ambiente di Test!", Toast.LENGTH_LONG).show()
    }
}
