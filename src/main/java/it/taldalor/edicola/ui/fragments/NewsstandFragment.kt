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
import it.taldalor.edicola.common.checkIssuePermissions
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.ui.adapters.IssueClickListener
import it.taldalor.edicola.ui.adapters.NewsstandSliderAdapter
import it.taldalor.edicola.viewmodels.CheckOpenIssueViewModel

/**
 * The newsstand: one row per publication of the backend's issue list, with the cover of the
 * selected edition's latest issue; a tap on a cover opens the issue.
 */
class NewsstandFragment : Fragment() {

    companion object {
        /** Origin of the issues opened from here, for the stats. */
        const val FROM = "edicola"
    }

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
    }
}
