package extensions

import me.lordedex.core.utils.ui.custom_views.SearchView

fun SearchView.setOnBackClickListener(action: () -> Unit) =
    setBackBtnClickListener(object : SearchView.OnBackClickListener {
        override fun onBackClick() = action()
    })

fun SearchView.setOnSearchCloseListener(action: () -> Unit) =
    setOnSearchCloserClickListener(object : SearchView.OnSearchCloserClickListener {
        override fun onSearchCloserClick() = action()
    })
