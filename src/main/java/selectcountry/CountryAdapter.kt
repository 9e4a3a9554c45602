package selectcountry

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.adapter.reg_countries.Country

/**
 * Countries with their calling codes; a tap picks one. In registration the code is shown next to
 * the name.
 */
class CountryAdapter(
    private val isRegistration: Boolean,
    private val onCountryClick: (Country) -> Unit,
) : RecyclerView.Adapter<CountryAdapter.CountryViewHolder>() {

    private var countries: List<Country> = emptyList()

    fun createContainer(countries: List<Country>): List<Country> = countries

    fun setItems(items: List<Country>) {
        countries = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = countries.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CountryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_country, parent, false))

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val country = countries[position]
        holder.name.text = country.name
        holder.code.text = if (isRegistration) country.phoneNumber else null
        holder.itemView.setOnClickListener { onCountryClick(country) }
    }

    class CountryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvCountryName)
        val code: TextView = view.findViewById(R.id.tvCountryCode)
    }
}
