/*
 * Lists the downloaded issues and lets the user tick some for removal or tap one to open it. Both
 * view models are fragment-scoped and injected first thing in onViewCreated. The fragment observes
 * allDownloadedIssues before calling refreshAllDownloadedIssues, so the observer is in place for
 * the result. Each emission builds a new adapter, a new selection map and a new remove-button
 * listener, so the button always deletes the selection made on the latest list. Covers come from
 * the reader's timone.json through the DownloadedIssue extension.
 */
package it.taldalor.edicola.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.checkIssuePermissions
import it.taldalor.edicola.models.store.DownloadedIssue
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.mappers.toCompactViewIssue
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.ui.activities.IssueReaderActivity
import it.taldalor.edicola.ui.adapters.IssueClickListener
import it.taldalor.edicola.ui.adapters.IssuesGridAdapter
import it.taldalor.edicola.viewmodels.CheckOpenIssueViewModel
import it.taldalor.edicola.viewmodels.MemoryManagerViewModel
import it.taldalor.flipper.models.Timone
import java.io.File

/**
 * The issues on the device, in a grid of covers with check boxes; the checked ones can be removed,
 * a tap on a cover opens the issue.
 */
class DownloadedIssuesFragment : Fragment() {

    companion object {
        /** Origin of the issues opened from here, for the stats. */
        const val FROM = "numeri_scaricati"
    }

    private val mViewModel: MemoryManagerViewModel by viewModels()
    private val mCheckOpenIssueViewModel: CheckOpenIssueViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_downloaded_issues, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val appComponent = (requireActivity().application as DSApplication).appComponent
        appComponent.inject(mViewModel)
        appComponent.inject(mCheckOpenIssueViewModel)

        val list = view.findViewById<RecyclerView>(R.id.downloaded_issues_list)
        list.layoutManager = GridLayoutManager(requireContext(), 3)
        // A new emission starts with an empty selection, because checked is created again inside
        // this block.
        mViewModel.allDownloadedIssues.observe(viewLifecycleOwner) { issues ->
            val adapter = IssuesGridAdapter(requireContext(), issues.map { it.toViewIssue() }, true)
            // Keyed by issue.toString(), so two issues with the same string share one entry.
            val checked = HashMap<String, ViewIssue>()
            adapter.setSelectionListener(object : IssuesGridAdapter.IssueSelectedListener {
                override fun onIssueSelected(view: View?, position: Int, issue: ViewIssue?) {
                    issue ?: return
                    // Toggles the issue. remove returns the old value; null means it was not
                    // ticked, so it is added. A first tap on A adds it, and a second tap removes
                    // it.
                    if (checked.remove(issue.toString()) == null) checked[issue.toString()] = issue
                    // A copy is passed so the adapter never holds the map this listener keeps
                    // changing.
                    adapter.setDataSelected(HashMap(checked))
                }
            })
            // Replaced on every emission, so the button captures the current checked map; with
            // nothing ticked, deleteIssues gets an empty list.
            view.findViewById<View>(R.id.downloaded_issues_remove).setOnClickListener {
                mViewModel.deleteIssues(checked.values.map { it.toCompactViewIssue() })
            }
            adapter.setClickListener(object : IssueClickListener {
                override fun onIssueClick(view: View?, position: Int, issue: ViewIssue) {
                    checkIssuePermissions(requireContext(), issue, mCheckOpenIssueViewModel, FROM)
                }
            })
            list.adapter = adapter
        }
        mViewModel.refreshAllDownloadedIssues()
    }

    /** The cover is the issue's first page as the reader rendered it, when it is there. */
    private fun DownloadedIssue.toViewIssue(): ViewIssue {
        // The same folder the reader uses for this newspaper, edition and issue.
        val folder = IssueReaderActivity.issueFolder(requireContext(), CompactViewIssue(newspaper, edition, issue))
        // A parse that throws IllegalArgumentException gives no cover, and so does a page list
        // with no entries (firstOrNull).
        val cover = try {
            Timone.fromJson(File(folder, "timone.json").readText()).pages.firstOrNull()?.getPathLow(folder.path)
        } catch (e: IllegalArgumentException) {
            null
        }
        // If the path is null or the file no longer exists, the cover is an empty string.
        return ViewIssue(newspaper, edition, issue, issue_description, "", cover?.takeIf { File(it).exists() } ?: "", 0, 0)
    }
}
