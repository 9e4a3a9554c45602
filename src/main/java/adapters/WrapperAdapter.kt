package adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.lordedex.core.utils.data.models.adapter.reg_countries.Country
import selectcountry.CountryAdapter

/**
 * Shows the rows of the country adapter it wraps and hands that adapter new lists.
 */
class WrapperAdapter(private val countryAdapter: CountryAdapter) : RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {

    fun submitData(countries: List<Country>) {
        countryAdapter.setItems(countries)
        notifyDataSetChanged()
    }

    override fun getItemCount() = countryAdapter.itemCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = countryAdapter.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: CountryAdapter.CountryViewHolder, position: Int) = countryAdapter.onBindViewHolder(holder, position)
}
