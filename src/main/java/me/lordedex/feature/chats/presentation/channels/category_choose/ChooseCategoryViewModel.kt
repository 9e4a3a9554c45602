/*
 * Backs a screen where the user picks one category from a list and then confirms it. From the
 * navigation arguments the view model chooses a root or a child strategy, then combines that
 * strategy's category stream with the current choice so each item carries a checked flag.
 * Selecting sets loading and changes the in-memory choice, while confirming writes the choice
 * through the strategy and emits MOVE_BACK. At startup the strategy's saveSelection runs on a
 * background coroutine, and a failure there also navigates back.
 */
package me.lordedex.feature.chats.presentation.channels.category_choose

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import engine.EngineRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import logging.Logger
import me.lordedex.core.utils.data.models.Category
import me.lordedex.core.utils.data.models.adapter.channels.CategoryItem
import repository.ChannelRepository

@HiltViewModel
internal class ChooseCategoryViewModel @Inject constructor(
    private val repository: ChannelRepository,
    private val engineRepository: EngineRepository,
    stateHandle: SavedStateHandle,
) : ViewModel() {
    private val navArgs = ChooseCategoryArgs.fromSavedStateHandle(stateHandle)
    /**
     * Properties initialize top to bottom, so this must stay below navArgs, which
     * createCategoryState reads.
     */
    private val categoryState: CategoryState = createCategoryState(navArgs)

    private val uiLiveData = MutableLiveData<CategoryUiState>()
    private val navigationEvents = MutableStateFlow(NavigationEvent.NONE)

    /**
     * Seeded from the stored selection, which may be null, in which case no item is checked until
     * the user picks one.
     */
    private val selectedCategory = MutableStateFlow(categoryState.getSelectedCategory())
    private val categories: Flow<List<CategoryItem>> =
        combine(
            categoryState.getCategoriesFlow().map { it.map(::CategoryItem) },
            selectedCategory,
        ) { categories, selected ->
            categories.map {
                // Matching uses Category equality: with items A, B, C and B selected, only B gets
                // isChecked true; with null selected, all three are unchecked.
                if (it.category == selected) {
                    it.copy(isChecked = true)
                } else {
                    it.copy(isChecked = false)
                }
            }
        }.flowOn(Dispatchers.Default)

    init {
        // Seeded first so the non-null assertion in currentUiState holds for every later call.
        uiLiveData.value = CategoryUiState()

        viewModelScope.launch(Dispatchers.Default) {
            try {
                // Any throwable from the strategy is caught, logged and turned into a back
                // navigation rather than escaping the coroutine.
                categoryState.saveSelection()
            } catch (e: Throwable) {
                Logger.error(e, "error on initialization")
                navigationEvents.value = NavigationEvent.MOVE_BACK
            }
        }
    }

    private fun showLoading() {
        uiLiveData.value = currentUiState().copy(isLoading = true)
    }

    private fun currentUiState(): CategoryUiState {
        // Throws if read before init has set the initial state.
        return uiLiveData.value!!
    }

    private fun createCategoryState(args: ChooseCategoryArgs): CategoryState {
        return if (hasParentCategory(args)) {
            ChildCategoryState()
        } else {
            RootCategoryState()
        }
    }

    fun onError(errorContent: String) {
        Logger.debug("-> args: errorContent: $errorContent")
        // The error message is cleared whatever errorContent holds; the argument is only logged.
        uiLiveData.value = currentUiState().copy(errorMessage = null)
    }

    fun getUiState(): LiveData<CategoryUiState> {
        return uiLiveData
    }

    fun getCategories(): Flow<List<CategoryItem>> {
        return categories
    }

    fun getNavigationEvents(): MutableStateFlow<NavigationEvent> {
        return navigationEvents
    }

    fun selectCategory(category: Category) {
        Logger.debug("-> args: categoryEntity: $category")
        showLoading()
        selectedCategory.value = category
    }

    fun confirmSelection() {
        Logger.debug("-> selected: $selectedCategory")
        // A null choice reaches error(), which throws IllegalStateException before anything is
        // saved or any navigation is emitted.
        selectedCategory.value?.let {
            categoryState.setSelectedCategory(it)
            navigationEvents.value = NavigationEvent.MOVE_BACK
        } ?: error("selected category is NULL!")
    }

    /**
     * NONE is the flow's starting value; being a StateFlow, setting MOVE_BACK again while it
     * already holds MOVE_BACK emits nothing new.
     */
    enum class NavigationEvent {
        NONE,
        MOVE_BACK,
    }

    private abstract class CategoryState {
        abstract fun getCategoriesFlow(): Flow<List<Category>>

        abstract fun getSelectedCategory(): Category?

        abstract suspend fun saveSelection()

        abstract fun setSelectedCategory(category: Category)
    }

    private inner class RootCategoryState : CategoryState() {
        override fun getCategoriesFlow(): Flow<List<Category>> {
            return flow {
                // Root categories are only requested after the engine reports that it is
                // initialized, so collectors wait here first.
                engineRepository.awaitInit()
                emitAll(repository.rootCategories())
            }
        }

        override fun getSelectedCategory(): Category? {
            return repository.rootSelectedCategory()
        }

        override suspend fun saveSelection() {
            // nah, do nothing here
        }

        override fun setSelectedCategory(category: Category) {
            repository.setRootSelectedCategory(category)
        }
    }

    private inner class ChildCategoryState : CategoryState() {
        override fun getCategoriesFlow(): Flow<List<Category>> {
            // The parent id comes from the navigation arguments each time this is called.
            return repository.childCategories(navArgs.parentId())
        }

        override fun getSelectedCategory(): Category? {
            return repository.childSelectedCategory()
        }

        override suspend fun saveSelection() {
            // Runs once, from the init coroutine, for the parent taken from the navigation
            // arguments.
            repository.saveChildSelection(navArgs.parentId())
        }

        override fun setSelectedCategory(category: Category) {
            repository.setChildSelectedCategory(category)
        }
    }
}
