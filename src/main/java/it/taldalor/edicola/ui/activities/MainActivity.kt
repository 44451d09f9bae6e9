package it.taldalor.edicola.ui.activities

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import it.taldalor.edicola.R
import it.taldalor.edicola.ui.adapters.ContentFragmentAdapter
import it.taldalor.edicola.ui.fragments.FavoritesFragment
import it.taldalor.edicola.ui.fragments.SearchFragment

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
        mContentAdapter.addFragment(FavoritesFragment())
        mContentAdapter.addFragment(SearchFragment())
        mPager = findViewById(R.id.main_pager)
        mPager.adapter = mContentAdapter
        // The screens are switched by the bottom buttons only.
        mPager.isUserInputEnabled = false

        val bottomButtons = listOf<View>(findViewById(R.id.bottom_button_favorites), findViewById(R.id.bottom_button_search))
        bottomButtons.forEachIndexed { position, button ->
            button.setOnClickListener { mPager.setCurrentItem(position, false) }
        }
        mPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                bottomButtons.forEachIndexed { index, button -> button.isSelected = index == position }
            }
        })
    }
}
