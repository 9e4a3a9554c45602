package me.lordedex.feature.chats.presentation.profile

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import me.lordedex.core.utils.data.models.db.profile.NumberEntity

/**
 * The profile's phone numbers, each a check box that reports its state.
 */
class NumbersAdapter(private val listener: NumberChangeListener) : RecyclerView.Adapter<NumbersAdapter.Holder>() {

    private var numbers: List<NumberEntity> = emptyList()

    private val checkedNumbers = mutableSetOf<String?>()

    fun setNumbers(numbers: List<NumberEntity>) {
        this.numbers = numbers
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = numbers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(CheckBox(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val number = numbers[position].numberE164
        holder.box.setOnCheckedChangeListener(null)
        holder.box.text = number
        holder.box.isChecked = number in checkedNumbers
        holder.box.setOnCheckedChangeListener { _, checked ->
            if (checked) checkedNumbers.add(number) else checkedNumbers.remove(number)
            listener.onNumberChecked(number, checked)
        }
    }

    class Holder(val box: CheckBox) : RecyclerView.ViewHolder(box)
}
