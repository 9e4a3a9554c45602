package countryselect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import me.lordedex.core.utils.data.models.adapter.reg_countries.Country
import repository.CountryRepository

/**
 * A bottom sheet listing the countries; the one tapped goes to onCountrySelected and the sheet
 * closes.
 */
@AndroidEntryPoint
class CountrySelectBottomSheetDialog(
    private val onCountrySelected: (Country) -> Unit = {},
) : BottomSheetDialogFragment() {

    @Inject
    lateinit var countryRepository: CountryRepository

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(inflater.context) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            (view as RecyclerView).adapter = CountriesAdapter(countryRepository.getAllCountries())
        }
    }

    private inner class CountriesAdapter(private val countries: List<Country>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val country = countries[position]
            (holder.itemView as TextView).text = country.name
            holder.itemView.setOnClickListener {
                onCountrySelected(country)
                dismiss()
            }
        }

        override fun getItemCount(): Int = countries.size
    }
}
