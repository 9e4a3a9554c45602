/*
 * Loads countries from the repository, filters them by search text and saves the chosen country.
 * The initial load and every search share one job reference and one LiveData. Each new query
 * cancels the previous request before it publishes its own result.
 */
package me.lordedex.feature.chats.presentation.register.select_country

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.logE
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.reg_countries.Country
import repository.CountryRepository

@HiltViewModel
class SelectCountryViewModel @Inject constructor(private val repository: CountryRepository) : ViewModel() {

    private val countries = MutableLiveData<Event<List<Country>>>()

    /**
     * Holds the latest load or search so the next search can cancel it.
     */
    private var listJob: Job? = null

    init {
        loadCountries()
    }

    private fun loadCountries() {
        listJob = viewModelScope.launch {
            val list = repository.getAllCountries()
            countries.value = Event(list)
        }
    }

    fun getCountries(): MutableLiveData<Event<List<Country>>> = countries

// ====================================== Actions =======================================================================================================

    /**
     * Handle country click for selection
     */
    fun onCountryClick(country: Country, onSuccessAction: () -> Unit) {
        viewModelScope.launch {
            repository.selectCountry(country)
            // Runs only after selectCountry returns. If that call throws, the callback is never
            // invoked.
            onSuccessAction()
        }
    }

    fun logError(errorContent: String) {
        logE("-> args: errorContent: $errorContent")
    }

    fun onSearchTextChanged(searchText: String) {
        // Cancellation is cooperative, so an older request stops at its next suspension point
        // instead of publishing stale results over newer ones.
        listJob?.cancel()
        listJob = viewModelScope.launch {
            val list = when {
                // An empty query, for example after the field is cleared, reloads the full list
                // instead of searching.
                searchText.isNotEmpty() -> repository.searchCountries(searchText)
                else -> repository.getAllCountries()
            }

            // A null result posts nothing, so the list already shown stays in place.
            list?.let { listResult -> countries.value = Event(listResult) }
        }
    }
}
