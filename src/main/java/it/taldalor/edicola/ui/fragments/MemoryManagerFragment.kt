/*
 * Shows a storage screen with the space taken by downloaded issues, an auto-delete switch, two
 * retention spinners, a delete-all button behind a confirmation dialog and a shortcut to the
 * downloaded-issues list. setUpViews injects the view model, observes its LiveData and then asks
 * it to refresh, so the size label, switch state and delete-all availability all arrive through
 * observers. Spinner choices are written straight to PreferencesManager, while switch changes go
 * through the view model. The binding only exists between onCreateView and onDestroyView.
 */
package it.taldalor.edicola.ui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.databinding.FragmentMemoryManagerBinding
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.models.store.DownloadedIssue
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.adapters.StorageTimeArrayAdapter
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.edicola.viewmodels.MemoryManagerViewModel
import timber.log.Timber

class MemoryManagerFragment : Fragment() {

	private val mViewModel: MemoryManagerViewModel by viewModels()
	/**
	 * Non-null only between onCreateView and onDestroyView; reading mBinding outside that window
	 * throws.
	 */
	private var _binding: FragmentMemoryManagerBinding? = null
	private val mBinding: FragmentMemoryManagerBinding
		get() = _binding!!

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		_binding = FragmentMemoryManagerBinding.inflate(inflater, container, false)
		return mBinding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// The fragment can outlive its view, so the binding reference is dropped here.
		_binding = null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		DSApplication.statsHandler?.trackPage("apertura_gestione_memoria", statsParamsMap())
		setUpViews()
	}

	fun setUpViews() {
		(requireActivity().application as DSApplication).appComponent.inject(mViewModel)
		// Observers are bound to viewLifecycleOwner, so they stop before the binding they write to
		// is cleared.
		mViewModel.autoDeleteEnabled.observe(viewLifecycleOwner, mAutoDeleteEnabledObserver)
		mViewModel.issuesSize.observe(viewLifecycleOwner, mIssuesSizeObserver)
		mViewModel.allDownloadedIssues.observe(viewLifecycleOwner, mDownloadedIssuesObserver)
		// Refreshing after the observe calls lets the loaded values reach the observers above.
		mViewModel.refreshIssuesSize()
		mViewModel.refreshAllDownloadedIssues()

		mBinding.switchAutoDeleteEnabled.setOnCheckedChangeListener { _, isEnabled ->
			val wasEnabledBefore = PreferencesManager.getAutoDeleteEnabled(requireContext())
			if (wasEnabledBefore == isEnabled) {
				return@setOnCheckedChangeListener
			}
			DSApplication.statsHandler?.trackAction("cancellazione_automatica", statsParamsMap(autoMemoryCleanEnabled = isEnabled))
			mViewModel.setAutoDeleteEnabled(isEnabled)
		}

		mBinding.deleteAllButton.setOnClickListener {
			showConfirmDeleteAll()
		}

		mBinding.openDownloadedIssuesButton.setOnClickListener {
			val deepLink = AppDeepLinks.createDeepLinkOpenDownloadedIssues()
			val intent = Intent(requireActivity(), MainActivity::class.java)
			// If MainActivity is already in the back stack, the activities above it are cleared
			// instead of a new instance being stacked.
			intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
			intent.putExtra("deep_link", deepLink)
			startActivity(intent)
		}

		setupNewspapersSpinner()
		setupSupplementsSpinner()
	}

	/**
	 * Entries follow StorageTime.values() order, so a spinner position maps directly to an enum
	 * index.
	 */
	private fun newStorageTimeAdapter(): StorageTimeArrayAdapter =
		StorageTimeArrayAdapter(requireContext(), R.layout.view_spinner_item, android.R.id.text1, PreferencesManager.StorageTime.values())

	private fun setupNewspapersSpinner() {
		val adapter = newStorageTimeAdapter()

		val currentSelectedTime = PreferencesManager.getNewspapersStorageTime(requireContext())
		// Matching is by days, not by identity, to find the stored choice's position.
		val defaultIndex = PreferencesManager.StorageTime.values().indexOfFirst { storageTime -> storageTime.days == currentSelectedTime.days }

		val spinner: Spinner = mBinding.rowNewspaperSpinner
		spinner.adapter = adapter
		// The selection is set before the listener is attached, so this call itself does not write
		// the preference back.
		spinner.setSelection(defaultIndex, false)
		spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
				// pos indexes the same values() array the adapter was built from.
				val newStorageTime = PreferencesManager.StorageTime.values()[pos]
				PreferencesManager.setNewspapersStorageTime(requireContext(), newStorageTime)
			}
			override fun onNothingSelected(parent: AdapterView<*>?) {}
		}
	}

	private fun setupSupplementsSpinner() {
		val adapter = newStorageTimeAdapter()

		// The same flow as the newspapers spinner, but it reads and writes the attachments storage
		// time.
		val currentSelectedTime = PreferencesManager.getAttachmentsStorageTime(requireContext())
		val defaultIndex = PreferencesManager.StorageTime.values().indexOfFirst { storageTime -> storageTime.days == currentSelectedTime.days }

		val spinner: Spinner = mBinding.rowSupplementsSpinner
		spinner.adapter = adapter
		spinner.setSelection(defaultIndex, false)
		spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
				val newStorageTime = PreferencesManager.StorageTime.values()[pos]
				PreferencesManager.setAttachmentsStorageTime(requireContext(), newStorageTime)
			}
			override fun onNothingSelected(parent: AdapterView<*>?) {}
		}
	}

	/**
	 * When auto-delete is off, the retention rows are dimmed to half opacity and their spinners
	 * stop accepting input. For example, false gives alpha 0.5 and disabled spinners.
	 */
	private fun setMemorySettingsEnabled(enabled: Boolean) {
		mBinding.rowNewspapers.alpha = if (enabled) 1.0f else 0.5f
		mBinding.rowSupplements.alpha = if (enabled) 1.0f else 0.5f
		mBinding.rowNewspaperSpinner.isEnabled = enabled
		mBinding.rowSupplementsSpinner.isEnabled = enabled
	}

	private fun setDeleteAllEnabled(enabled: Boolean) {
		Timber.i("setDeleteAllEnabled %s", enabled)
		mBinding.deleteAllButton.alpha = if (enabled) 1.0f else 0.5f
		mBinding.deleteAllButton.isEnabled = enabled
	}

	private val mAutoDeleteEnabledObserver = Observer<Boolean> { enabled ->
		Timber.i("AUTO DELETE ENABLED? = %s", enabled)
		mBinding.switchAutoDeleteEnabled.isChecked = enabled
		setMemorySettingsEnabled(enabled)
	}

	private val mIssuesSizeObserver = Observer<String> { size ->
		mBinding.memoryManagerSize.text = getString(R.string.memory_occupied, size)
	}

	private val mDownloadedIssuesObserver = Observer<List<DownloadedIssue>> { list ->
		Timber.i("DOWNLOADED ISSUES SIZE " + list.size.toString() )
		// An empty list disables delete-all at alpha 0.5. One or more issues enable it at full
		// opacity.
		val enabled = list.isNotEmpty()
		setDeleteAllEnabled(enabled)
	}

	private fun showConfirmDeleteAll() {
		val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
		alertDialogBuilder.setTitle(R.string.alert)

		alertDialogBuilder.setMessage(R.string.confirm_delete_all)
		// Back press or an outside tap closes the dialog without deleting.
		alertDialogBuilder.setCancelable(true)

		alertDialogBuilder.setPositiveButton(R.string.ok) { dialog, id ->
			if (id == DialogInterface.BUTTON_POSITIVE) {
				dialog.dismiss()
				mViewModel.deleteAll()
			}
		}

		alertDialogBuilder.setNegativeButton(R.string.cancel) { dialog, id ->
			if (id == DialogInterface.BUTTON_NEGATIVE) {
				dialog.dismiss()
			}
		}

		val alertDialog = alertDialogBuilder.create()
		alertDialog.show()
	}
}
