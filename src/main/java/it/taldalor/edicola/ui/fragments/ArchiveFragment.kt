/*
 * Shows every edition from the repository's newsstand data in a two-column grid, and on a tap
 * swaps in a three-column grid of that edition's issues while hiding the editions. The issues
 * grid's visibility is the only state that tells which grid is on screen. showIssues and
 * showEditions keep the back callback's enabled flag in step with that visibility, onResume
 * recomputes the flag from it, and onPause turns it off. Issue taps go through
 * checkIssuePermissions with a view model that is injected in onViewCreated, before any grid
 * exists that could be tapped.
 */
package it.taldalor.edicola.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.checkIssuePermissions
import it.taldalor.edicola.models.mappers.toCompactViewEdition
import it.taldalor.edicola.models.view.ViewEdition
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.ui.adapters.CompactViewEditionsGridAdapter
import it.taldalor.edicola.ui.adapters.IssueClickListener
import it.taldalor.edicola.ui.adapters.IssuesGridAdapter
import it.taldalor.edicola.viewmodels.CheckOpenIssueViewModel

/**
 * The archive: every edition of every publication in a grid; a tap on an edition shows its issues
 * in a grid of covers (back returns to the editions), a tap on an issue opens it.
 */
class ArchiveFragment : Fragment() {

    companion object {
        /** Origin of the issues opened from here, for the stats. */
        const val FROM = "archivio"
    }

    /**
     * Scoped to this fragment; it gets its dependencies only through the inject call in
     * onViewCreated, so it must not be used before that call.
     */
    private val mCheckOpenIssueViewModel: CheckOpenIssueViewModel by viewModels()
    private lateinit var mEditionsList: RecyclerView
    private lateinit var mIssuesList: RecyclerView

    /** Back from an edition's issues to the editions; on only while this screen shows the issues. */
    private val mBackToEditions = object : OnBackPressedCallback(false) {
        // The callback is created disabled, so back is handled elsewhere until showIssues enables
        // it.
        override fun handleOnBackPressed() {
            showEditions()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_archive, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val appComponent = (requireActivity().application as DSApplication).appComponent
        appComponent.inject(mCheckOpenIssueViewModel)
        // Tied to viewLifecycleOwner, so the callback is removed with the view and added again for
        // the next view; the same callback object is reused each time.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, mBackToEditions)

        mEditionsList = view.findViewById(R.id.archive_editions)
        mEditionsList.layoutManager = GridLayoutManager(requireContext(), 2)
        mIssuesList = view.findViewById(R.id.archive_issues)
        mIssuesList.layoutManager = GridLayoutManager(requireContext(), 3)

        // Each emission builds a new adapter. A null newsstand gives an empty grid, and the
        // per-publication lists are joined in order: publications with 2 and 3 editions give 5
        // cells, at positions 0 to 4.
        appComponent.provideHydraRepository().newsstand.observe(viewLifecycleOwner) { newsstand ->
            val editions = newsstand.orEmpty().flatten()
            val adapter = CompactViewEditionsGridAdapter(requireContext(), editions.map { it.toCompactViewEdition() })
            adapter.setClickListener(object : CompactViewEditionsGridAdapter.ItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The position indexes the same editions list this adapter was built from, so
                    // the tapped cell and the edition always match.
                    showIssues(editions[position])
                }
            })
            mEditionsList.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        // When the user comes back to this screen, the issues grid may still be showing. In that
        // case back must again return to the editions.
        mBackToEditions.isEnabled = mIssuesList.visibility == View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        // another tab shows: back is not this screen's
        mBackToEditions.isEnabled = false
    }

    private fun showIssues(edition: ViewEdition) {
        val adapter = IssuesGridAdapter(requireContext(), edition.issues, false)
        adapter.setClickListener(object : IssueClickListener {
            override fun onIssueClick(view: View?, position: Int, issue: ViewIssue) {
                checkIssuePermissions(requireContext(), issue, mCheckOpenIssueViewModel, FROM)
            }
        })
        mIssuesList.adapter = adapter
        mIssuesList.visibility = View.VISIBLE
        mEditionsList.visibility = View.GONE
        mBackToEditions.isEnabled = true
    }

    private fun showEditions() {
        mIssuesList.visibility = View.GONE
        // The issues adapter is dropped here because showIssues builds a new one for every edition
        // that is tapped.
        mIssuesList.adapter = null
        mEditionsList.visibility = View.VISIBLE
        mBackToEditions.isEnabled = false
    }
}
