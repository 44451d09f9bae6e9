/*
 * Shows the newsstand as a horizontal list, rebuilt with a new NewsstandSliderAdapter on each
 * emission of the repository's newsstand data. Issue taps go through checkIssuePermissions with a
 * view model injected at the start of onViewCreated. onViewCreated also builds a Google banner
 * from the services config's ad unit, at 320×50 dp with the ad manager's targeting data, and loads
 * it at once. The banner is kept in mBanner until onDestroyView destroys it and drops the
 * reference.
 */
package it.taldalor.edicola.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.adv.BannerAdvFactory
import it.taldalor.edicola.adv.BannerAdvInterface
import it.taldalor.edicola.adv.BannerAdvLoadListenerInterface
import it.taldalor.edicola.adv.google.GoogleBannerAdv
import it.taldalor.edicola.common.checkIssuePermissions
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.ui.adapters.IssueClickListener
import it.taldalor.edicola.ui.adapters.NewsstandSliderAdapter
import it.taldalor.edicola.utils.CustomSettings
import it.taldalor.edicola.viewmodels.CheckOpenIssueViewModel
import timber.log.Timber

/**
 * The newsstand: one row per publication of the backend's issue list, with the cover of the
 * selected edition's latest issue; a tap on a cover opens the issue. Below the rows, a banner.
 */
class NewsstandFragment : Fragment() {

    companion object {
        /** Origin of the issues opened from here, for the stats. */
        const val FROM = "edicola"
        /** Size of the banner, in dp. */
        const val BANNER_WIDTH = 320
        const val BANNER_HEIGHT = 50
    }

    /**
     * Non-null only between onViewCreated and onDestroyView.
     */
    private var mBanner: BannerAdvInterface? = null

    private val mCheckOpenIssueViewModel: CheckOpenIssueViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_newsstand, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val appComponent = (requireActivity().application as DSApplication).appComponent
        appComponent.inject(mCheckOpenIssueViewModel)

        val list = view.findViewById<RecyclerView>(R.id.newsstand_list)
        list.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        appComponent.provideHydraRepository().newsstand.observe(viewLifecycleOwner) { newsstand ->
            val adapter = NewsstandSliderAdapter(requireContext(), newsstand.orEmpty())
            adapter.setClickListener(object : IssueClickListener {
                override fun onIssueClick(view: View?, position: Int, issue: ViewIssue) {
                    checkIssuePermissions(requireContext(), issue, mCheckOpenIssueViewModel, FROM)
                }
            })
            list.adapter = adapter
        }
        // the banner of the services config's ad unit, with the ad manager's targeting data
        val banner = view.findViewById<ViewGroup>(R.id.newsstand_banner)
        // Null targeting data is replaced with an empty map.
        mBanner = BannerAdvFactory.getAdv(BannerAdvFactory.AdvProviderType.GOOGLE, requireContext(),
            DSApplication.settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_ADV_BANNER_NEWSSTAND),
            BANNER_WIDTH, BANNER_HEIGHT, appComponent.provideAdvManager().customData ?: emptyMap(),
            object : BannerAdvLoadListenerInterface {
                override fun onAdLoaded(adv: BannerAdvInterface, view: View) {
                    // A view that already has a parent cannot be added again, because Android
                    // throws in that case. This check lets a repeated load callback with the same
                    // view pass safely.
                    if (view.parent == null) banner.addView(view)
                }

                override fun onAdFailed(adv: BannerAdvInterface, message: String) {
                    Timber.e("Banner %s not loaded: %s", adv.getUnitId(), message)
                    // On failure the container is cleared, so no stale ad stays visible.
                    banner.removeAllViews()
                }

                override fun onDataReceived(adv: BannerAdvInterface, data: Map<String, String>) {
                    // App-event data is only logged here.
                    Timber.i("Banner %s app event %s", adv.getUnitId(), data)
                }
            }).also { it.load() }
    }

    override fun onDestroyView() {
        (mBanner as? GoogleBannerAdv)?.let { BannerAdvFactory.destroyAdv(BannerAdvFactory.AdvProviderType.GOOGLE, it.adView) }
        // The reference is cleared so the banner does not outlive the view.
        mBanner = null
        super.onDestroyView()
    }
}
