/*
 * Backs a feed setup screen where the user picks a country and checks recommendation categories
 * and subcategories, then saves or cancels. On creation it loads the country and then the
 * categories, snapshots both, and emits the first TogglingState. After that, processViewEvent
 * sends each event to a handler that replaces entries in the mutable categories list and calls
 * emitState. emitState compares the current selection with the snapshots to decide whether
 * confirming is allowed. Because emitState reads lateinit fields, events that reach it before
 * loading finishes would find them uninitialized.
 */
package me.lordedex.feature.chats.presentation.feed.setup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import exceptions.ServiceException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import logging.Logger
import me.lordedex.core.utils.data.models.adapter.channels.FeedExpandableCategory
import me.lordedex.core.utils.data.models.adapter.channels.FeedSubcategory
import me.lordedex.core.utils.data.models.adapter.reg_countries.Country
import com.zalrebex.lordedex.R
import resources.ResourceManager
import usecase.RecommendationsUseCase

@HiltViewModel
open class FeedSetupViewModel @Inject constructor(
    private val resourceManager: ResourceManager,
    private val recommendationsUseCase: RecommendationsUseCase
) : ViewModel() {

    /**
     * A conflated channel keeps only the newest unread state, so a slow collector skips
     * intermediate states. receiveAsFlow hands each state to one collector only.
     */
    private val stateChannel = Channel<UiState>(Channel.CONFLATED)

    val state: Flow<UiState> = stateChannel.receiveAsFlow()

    /**
     * True exactly when no category is checked. refreshAutoRecommendations recomputes it after
     * loads and toggles, and toggleAllCategories sets it directly.
     */
    private var autoRecommendationsChecked: Boolean = false

    private var categories: MutableList<FeedExpandableCategory> = mutableListOf()

    /**
     * The country loads before the categories, and a state is emitted only if both succeed,
     * because emitState reads both lateinit values. Any exception from either load becomes an
     * ErrorState.
     */
    init {
        viewModelScope.launch(Dispatchers.Main) {
            runCatching {
                prepareCountry()
                prepareCategories()
            }.onSuccess {
                emitState()
            }.onFailure { e ->
                handleError(e)
            }
        }
    }

    /**
     * currentCountry changes with every selection, while the two snapshots are taken once at load
     * time and serve only as the baseline for enabling confirm.
     */
    private lateinit var currentCountry: Country
    private lateinit var countrySnapshot: Country
    private lateinit var checkedCategoriesSnapshot: Set<Long>

    protected open fun isAutoRecommendationsChecked(): Boolean =
        autoRecommendationsChecked

    protected open fun setAutoRecommendationsChecked(value: Boolean) {
        autoRecommendationsChecked = value
    }

    fun processViewEvent(event: ViewEvent) {
        Logger.debug("-> processViewEvent: $event")
        when (event) {
            is ViewEvent.CountrySelected -> selectCountry(country = event.country)
            is ViewEvent.ToggleCompleteCategory -> toggleCompleteCategory(categoryPosition = event.categoryPosition)
            is ViewEvent.ToggleSubcategory -> toggleSubcategory(
                parentCategoryPosition = event.parentCategoryPosition,
                subcategoryPosition = event.subcategoryPosition
            )
            is ViewEvent.SaveEvent -> saveRecommendations()
            is ViewEvent.CancelEvent -> setNewState(UiState.CancelledState)

            is ViewEvent.ToggleAllEvent -> {
                toggleAllCategories()
            }
            is ViewEvent.ToggleExpand -> {
                toggleExpand(event.categoryPosition)
            }
        }
    }

    /**
     * A ServiceException keeps its own message. Any other throwable is replaced by a generic
     * localized error string.
     */
    private fun handleError(e: Throwable) {
        Logger.error("handle error: $e")
        val errorText = if (e is ServiceException) {
            e.message
        } else {
            resourceManager.getString(R.string.err_reg_unknown_error)
        }
        setNewState(UiState.ErrorState(errorText))
    }

    private fun selectCountry(country: Country) {
        currentCountry = country
        emitState()
    }

    private suspend fun prepareCategories() {
        // The auto flag is refreshed before the snapshot is taken, so a freshly loaded list with
        // nothing checked starts with the flag on.
        categories = recommendationsUseCase.getRecommendations().toMutableList()
        refreshAutoRecommendations()
        checkedCategoriesSnapshot = collectCheckedIds(categories)
    }

    private suspend fun prepareCountry() {
        currentCountry = recommendationsUseCase.getCountry()
        countrySnapshot = currentCountry
    }

    /**
     * Sends the current country and the whole categories list, not just the changes. Success emits
     * SavedState, and any throwable is routed to handleError.
     */
    private fun saveRecommendations() {
        viewModelScope.launch(Dispatchers.Main) {
            try {
                recommendationsUseCase.saveRecommendations(
                    country = currentCountry,
                    categories = categories
                )
                setNewState(UiState.SavedState)
            } catch (e: Throwable) {
                handleError(e)
            }
        }
    }

    private fun setNewState(state: UiState) {
        // Each state is sent in its own coroutine. With a conflated channel the send does not
        // suspend, and it only replaces an unread value.
        viewModelScope.launch { stateChannel.send(state) }
    }

    /**
     * Collects the ids of every category in FULL or HALF state, plus the ids of its checked
     * subcategories, into one set. For example, a HALF category 1 whose subcategories 10 and 11
     * are checked and unchecked gives {1, 10}. Category and subcategory ids share this set, so
     * equal ids merge.
     */
    private fun collectCheckedIds(list: List<FeedExpandableCategory>): Set<Long> =
        list.filter { it.isCheckedState != FeedExpandableCategory.CheckState.NONE }
            .fold(emptySet()) { acc, c ->
                acc + c.id + c.subcategories.filter { it.isChecked }.map { it.id }
            }

    /**
     * Clears every subcategory and sets the category's state to NONE, keeping its other fields,
     * such as isExpanded.
     */
    private fun uncheckCategory(category: FeedExpandableCategory): FeedExpandableCategory =
        category.copy(
            subcategories = category.subcategories.map { sub -> sub.copy(isChecked = false) },
            isCheckedState = FeedExpandableCategory.CheckState.NONE
        )

    private fun emitState() {
        val name = currentCountry.name
        // Confirm is enabled once the selection or the country differs from what was loaded
        val confirmEnabled = checkedCategoriesSnapshot != collectCheckedIds(categories) || countrySnapshot != currentCountry
        val autoChecked = isAutoRecommendationsChecked()
        setNewState(
            UiState.TogglingState(
                countryName = name,
                categories = categories.toList(),
                isConfirmButtonEnabled = confirmEnabled,
                isAutoRecommendationsChecked = autoChecked
            )
        )
    }

    /**
     * Clears every category and sets the auto flag directly, which is the same value
     * refreshAutoRecommendations would compute for an all-NONE list.
     */
    private fun toggleAllCategories() {
        categories = categories.asSequence()
            .map(::uncheckCategory)
            .toMutableList()
        setAutoRecommendationsChecked(true)
        emitState()
    }

    /**
     * The work runs in a coroutine, so the position is read when that coroutine runs, not when the
     * event arrives.
     */
    private fun toggleCompleteCategory(categoryPosition: Int) {
        viewModelScope.launch {
            val category = categories[categoryPosition]
            // A FULL category becomes fully unchecked. NONE or HALF becomes FULL with every
            // subcategory checked, so tapping a HALF category completes it.
            val updated = when (category.isCheckedState) {
                FeedExpandableCategory.CheckState.FULL -> uncheckCategory(category)

                FeedExpandableCategory.CheckState.NONE,
                FeedExpandableCategory.CheckState.HALF -> {
                    category.copy(
                        subcategories = category.subcategories.map {
                            it.copy(isChecked = true)
                        },
                        isCheckedState = FeedExpandableCategory.CheckState.FULL
                    )
                }
            }
            categories[categoryPosition] = updated
            refreshAutoRecommendations()
            emitState()
        }
    }

    private fun toggleExpand(categoryPosition: Int) {
        val category = categories[categoryPosition]
        // A category with no subcategories never toggles expansion, and no state is emitted for
        // it.
        if (category.subcategories.isNotEmpty()) {
            categories[categoryPosition] = category.copy(isExpanded = !category.isExpanded)
            emitState()
        }
    }

    private fun toggleSubcategory(
        parentCategoryPosition: Int,
        subcategoryPosition: Int
    ) {
        viewModelScope.launch {
            val oldCategory = categories[parentCategoryPosition]
            // The subcategory list is copied before the change, so the old category object stays
            // unmodified.
            val newSubcategories = oldCategory.subcategories.toMutableList().apply {
                this[subcategoryPosition] = this[subcategoryPosition].run {
                    copy(isChecked = !isChecked)
                }
            }
            // The new state comes from the checked count. With 3 subcategories, 0 checked gives
            // NONE, 1 or 2 gives HALF and 3 gives FULL.
            val checkedCount = newSubcategories.count { it.isChecked }
            val updated = oldCategory.copy(
                subcategories = newSubcategories,
                isCheckedState = when {
                    checkedCount == 0 -> FeedExpandableCategory.CheckState.NONE
                    checkedCount < newSubcategories.size -> FeedExpandableCategory.CheckState.HALF
                    else -> FeedExpandableCategory.CheckState.FULL
                }
            )
            categories[parentCategoryPosition] = updated
            refreshAutoRecommendations()
            emitState()
        }
    }

    /**
     * all on an empty list returns true, so with no categories at all the flag is on.
     */
    private fun refreshAutoRecommendations() {
        setAutoRecommendationsChecked(
            categories.all { it.isCheckedState == FeedExpandableCategory.CheckState.NONE }
        )
    }

    //region types
    sealed class ViewEvent {
        data class CountrySelected(val country: Country) : ViewEvent()
        /**
         * Category and subcategory positions index the list as last emitted in TogglingState. An
         * out-of-range position throws inside the handler.
         */
        data class ToggleExpand(val categoryPosition: Int) : ViewEvent()
        data class ToggleCompleteCategory(val categoryPosition: Int) : ViewEvent()
        data class ToggleSubcategory(val parentCategoryPosition: Int, val subcategoryPosition: Int) : ViewEvent()
        object SaveEvent : ViewEvent()
        object CancelEvent : ViewEvent()
        object ToggleAllEvent : ViewEvent()
    }

    sealed class UiState {
        /**
         * categories is sent as a fresh list copy, so later replacements in the internal list do
         * not change a state that has already been emitted.
         */
        data class TogglingState(
            val countryName: String,
            val categories: List<FeedExpandableCategory>,
            val isConfirmButtonEnabled: Boolean,
            val isAutoRecommendationsChecked: Boolean
        ) : UiState()

        object CancelledState : UiState()
        data class ErrorState(val errorMessage: String) : UiState()
        object SavedState : UiState()
    }
    //endregion
}
