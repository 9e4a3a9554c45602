/*
 * Shows a searchable country list during registration and returns to the previous screen once a
 * country is picked. Search text goes to the view model, which publishes a new list through
 * LiveData. The observer turns each list into the country adapter's container and submits it to
 * the wrapper adapter bound to the RecyclerView. A tap on a country has the view model store the
 * selection, and only after that does the screen navigate back.
 */
package me.lordedex.feature.chats.presentation.register.select_country

import adapters.WrapperAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import databinding.FragmentSelectCountryBinding
import decorations.DrawableDivider
import extensions.onBackClick
import me.lordedex.core.utils.arch.EventObserver
import me.lordedex.core.utils.ui.custom_views.SearchView
import navigation.goBack
import res.R
import selectcountry.CountryAdapter
import onboarding.OnboardingBaseFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SelectCountryFragment : OnboardingBaseFragment() {

    private var _binding: FragmentSelectCountryBinding? = null
    /**
     * Throws a NullPointerException outside the span from onCreateView to onDestroyView.
     */
    private val binding get() = _binding!!
    private val viewModel: SelectCountryViewModel by viewModels()

    private val countryAdapter = CountryAdapter(
        isRegistration = true,
        onCountryClick = { country -> viewModel.onCountryClick(country) { navigateBack() } }
    )

    private val concatAdapter = WrapperAdapter(countryAdapter)

// ====================================== LIFECYCLE =====================================================================================================

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSelectCountryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

// ====================================== UI SETUP ========================================================================================================

    override fun setupViews() {
        // search view
        binding.searchView.run {
            setSearchTextChangeListener(object : SearchView.OnQueryTextListener {
                override fun onQueryChanged(query: CharSequence) {
                    viewModel.onSearchTextChanged(query.toString())
                }
            })

            // The search view's back action leaves the screen without selecting anything.
            onBackClick { navigateBack() }
        }

        // recycler view
        binding.recyclerView.run {
            addItemDecoration(DrawableDivider(requireContext(), R.drawable.country_divider))
            layoutManager = LinearLayoutManager(activity)
            // The RecyclerView is given the wrapper rather than the country adapter, because the
            // observer submits each new list to the wrapper.
            adapter = this@SelectCountryFragment.concatAdapter
        }
    }

    override fun createCustomView(view: View): View? = null

// ====================================== Observers =====================================================================================================

    override fun observeViewModel() {
        viewModel.getCountries().observe(viewLifecycleOwner, EventObserver { countries ->
            val countriesContainer = countryAdapter.createContainer(countries)
            concatAdapter.submitData(countriesContainer)
        })
    }

// ====================================== Navigation ===========================================================================================================

    override fun navigateBack() {
        goBack()
    }

    override fun handleError(errorContent: String) {
        viewModel.logError(errorContent)
    }
}
