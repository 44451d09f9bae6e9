package it.taldalor.edicola.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.ui.adapters.InfoRowsAdapter

/**
 * The info page: OS, app version, device model, device ids and login info, as the application
 * gives them (DSApplication.infoRows), read each time the page is shown.
 */
class InfoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.info_list).layoutManager = LinearLayoutManager(requireContext())
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<RecyclerView>(R.id.info_list).adapter =
            InfoRowsAdapter(requireContext(), (requireActivity().application as DSApplication).infoRows())
    }
}
