package usecase

import android.content.Context
import android.net.Uri
import androidx.core.content.edit
import com.zalrebex.pinngleme.core.HTTPServices
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext
import me.lordedex.core.utils.data.models.adapter.channels.FeedExpandableCategory
import me.lordedex.core.utils.data.models.adapter.channels.FeedSubcategory
import me.lordedex.core.utils.data.models.adapter.reg_countries.Country
import repository.CountryRepository

/**
 * The recommended feed's settings: a country and the channel categories the user picked from the
 * server's categories. They are kept on the device; flow() tells of each saved change.
 */
@Singleton
class RecommendationsUseCase @Inject constructor(
    @ApplicationContext context: Context,
    private val countryRepository: CountryRepository,
) {

    private val preferences = context.getSharedPreferences("feed_recommendations", Context.MODE_PRIVATE)
    private val changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    fun flow(): Flow<Unit> = changes

    /**
     * The saved country, else the one of the device's locale, else the first one known.
     */
    suspend fun getCountry(): Country {
        val iso = preferences.getString(KEY_COUNTRY, null) ?: Locale.getDefault().country
        val countries = countryRepository.getAllCountries()
        return countries.firstOrNull { it.iso.equals(iso, ignoreCase = true) } ?: countries.first()
    }

    /**
     * The server's categories, each with its subcategories, checked as they were saved.
     */
    suspend fun getRecommendations(): List<FeedExpandableCategory> = withContext(Dispatchers.IO) {
        val categories = HTTPServices.getChannelCategories(true)?.getBodyOrThrow("getChannelCategories")
            ?: throw IllegalStateException("getChannelCategories: no answer")
        val checked = getCheckedCategoryIds()
        val subcategories = categories.filter { it.categoryId != null }.groupBy { it.categoryId }
        categories.filter { it.categoryId == null }.map { root ->
            val subs = subcategories[root.id.toString()].orEmpty().map { sub ->
                FeedSubcategory(sub.totalCount.toLong(), sub.name, sub.id.toLong(), sub.id.toLong() in checked)
            }
            val checkedCount = subs.count { it.isChecked }
            FeedExpandableCategory(
                iconUrl = Uri.EMPTY,
                channelsCount = root.totalCount.toLong(),
                subcategories = subs,
                name = root.name,
                id = root.id.toLong(),
                isCheckedState = when {
                    checkedCount in 1 until subs.size -> FeedExpandableCategory.CheckState.HALF
                    root.id.toLong() !in checked -> FeedExpandableCategory.CheckState.NONE
                    else -> FeedExpandableCategory.CheckState.FULL
                },
            )
        }
    }

    /**
     * Keeps the country and the ids of the checked categories and subcategories (a half checked
     * category's own id not: its checked subcategories stand for it).
     */
    suspend fun saveRecommendations(country: Country, categories: List<FeedExpandableCategory>) {
        val checked = categories.filter { it.isCheckedState != FeedExpandableCategory.CheckState.NONE }
            .flatMap { category -> listOfNotNull(category.id.takeIf { category.isChecked }) + category.subcategories.filter { it.isChecked }.map { it.id } }
        preferences.edit {
            putString(KEY_COUNTRY, country.iso)
            putStringSet(KEY_CATEGORIES, checked.map { it.toString() }.toSet())
        }
        changes.emit(Unit)
    }

    fun getCheckedCategoryIds(): Set<Long> =
        preferences.getStringSet(KEY_CATEGORIES, emptySet()).orEmpty().map { it.toLong() }.toSet()

    private companion object {
        const val KEY_COUNTRY = "country"
        const val KEY_CATEGORIES = "categories"
    }
}
