/*
 * A toolbar view that switches between a title row (title, optional back button, back icon,
 * search-open and dialer icons) and a search row (query field, clear and close buttons).
 * Construction reads styled XML attributes into fields, inflates the layout, binds the child
 * views, applies the stored state, wires the listeners and then attaches the inflated tree.
 * Callers register optional listener interfaces: query text is forwarded after every edit, and
 * closing the search clears the query, hides the keyboard and shows the title row again. Only
 * openSearch fetches the input method manager, so hideKeyboard has no effect until the search has
 * been opened once.
 */
package me.lordedex.core_utils.ui.custom_views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import me.lordedex.core_utils.BundleFormatter
import me.lordedex.core_utils.R
import q.a.a

class SearchView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * These fields are filled from XML attributes in init. Each falls back to an empty string or
     * false when attrs is null or the attribute is missing, so the nullable fields never hold null
     * after construction.
     */
    private var titleText: String?
    private var hint: String?
    private var backBtnVisible: Boolean?
    private var backIconVisible: Boolean?
    private var searchOpenVisibleFlag: Boolean

    private var backText: String?

    private lateinit var mainContainer: LinearLayout

    private lateinit var title: TextView
    private lateinit var backBtn: TextView
    private lateinit var backIcon: ImageView
    private lateinit var searchOpenBtn: ImageView

    private lateinit var searchContainer: LinearLayout
    private lateinit var searchCloserBtn: ImageView
    private lateinit var searchEditText: EditText
    private lateinit var searchClearBtn: ImageView
    private lateinit var bottomDivider: FrameLayout
    private lateinit var dialerIcon: ImageView

    /**
     * When true, the keyboard search action closes the search and notifies the closer listener.
     * When false, it only hides the keyboard.
     */
    private var submitOnEnter: Boolean = true

    /**
     * This stays null until openSearch looks it up, and hideKeyboard does nothing while it is
     * null.
     */
    private var inputMethodManager: InputMethodManager? = null

    private var queryTextListener: QueryTextListener? = null

    private var backBtnClickListener: BackClickListener? = null
    private var searchCloserClickListener: SearchCloserClickListener? = null
    private var searchOpenClickListener: SearchOpenClickListener? = null
    private var dialerClickListener: DialerClickListener? = null


    /**
     * typedArray is null when attrs is null, such as when the view is built in code, so every read
     * below takes its default. The array is recycled once all values are read.
     */
    init {
        val typedArray = attrs?.let {
            context.theme.obtainStyledAttributes(
                it,
                R.styleable.SearchView,
                0, 0
            )
        }

        titleText = typedArray?.getString(R.styleable.SearchView_title) ?: ""
        backText = typedArray?.getString(R.styleable.SearchView_backText) ?: ""
        hint = typedArray?.getString(R.styleable.SearchView_hint) ?: ""
        backBtnVisible = typedArray?.getBoolean(R.styleable.SearchView_backBtnVisible, false) ?: false
        backIconVisible = typedArray?.getBoolean(R.styleable.SearchView_backIconVisible, false) ?: false
        searchOpenVisibleFlag = typedArray?.getBoolean(R.styleable.SearchView_searchOpenVisible, false) ?: false
        typedArray?.recycle()

        // The layout is inflated without a parent so that its views can be bound and configured
        // first. It is then added as this FrameLayout's only child at the end of init.
        val view = View.inflate(context, R.layout.view_search, null)

        mainContainer = view.findViewById(R.id.main_container)
        title = view.findViewById(R.id.toolbar_title)
        backBtn = view.findViewById(R.id.toolbar_back_btn)
        backIcon = view.findViewById(R.id.toolbar_back_icon)
        searchOpenBtn = view.findViewById(R.id.toolbar_search_open)
        searchContainer = view.findViewById(R.id.search_container)
        searchCloserBtn = view.findViewById(R.id.toolbar_search_close_btn)
        searchEditText = view.findViewById(R.id.search_query)
        searchClearBtn = view.findViewById(R.id.toolbar_search_clear_btn)
        bottomDivider = view.findViewById(R.id.toolbar_search_divider)
        dialerIcon = view.findViewById(R.id.toolbar_dialer)

        // Both calls use the lateinit views, so they must stay after the findViewById lines. Moved
        // earlier, they would throw UninitializedPropertyAccessException.
        applyViewState()
        setUpListeners()

        addView(view)
    }

    private fun applyViewState() {
        titleText?.let { title.text = it }
        hint?.let { searchEditText.hint = it }
        backText?.let { backBtn.text = it }
        backBtnVisible?.let { BundleFormatter.setVisible(backBtn, it) }
        backIconVisible?.let { BundleFormatter.setVisible(backIcon, it) }

        // The stored flag also controls the bottom divider, because it goes through
        // setSearchOpenVisible.
        setSearchOpenVisible(searchOpenVisibleFlag)
    }

    private fun setUpListeners() {
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // This runs for every edit, including the clears done by closeSearch and the clear
            // button, so the listener also receives an empty query in those cases.
            override fun afterTextChanged(s: Editable?) {
                queryTextListener?.onQueryTextChanged(s.toString())
            }
        })

        // The keyboard's search action either closes the search or only hides the keyboard
        searchEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (isSubmitOnEnter()) {
                    closeSearchAndNotify()
                } else {
                    hideKeyboard()
                }
            }

            // Returning false means the action is not consumed, so the editor's default handling
            // of it can still run.
            return@setOnEditorActionListener false
        }

        BundleFormatter.setClickListener(backBtn) {
            backBtnClickListener?.onBackClick()
        }

        BundleFormatter.setClickListener(backIcon) {
            backBtnClickListener?.onBackClick()
        }

        BundleFormatter.setClickListener(dialerIcon) {
            dialerClickListener?.onDialerClick()
        }

        // When an open listener is registered, it replaces the default behaviour and openSearch is
        // not called. The listener must open the search itself if the search row should appear.
        BundleFormatter.setClickListener(searchOpenBtn) {
            if (searchOpenClickListener != null) {
                searchOpenClickListener?.onSearchOpenClick()
            } else {
                openSearch()
            }
        }
        // closeSearch runs before the listener is called, so the listener sees an empty query and
        // the title row already shown.
        BundleFormatter.setClickListener(searchCloserBtn) {
            closeSearch()
            searchCloserClickListener?.onSearchCloserClick()
        }
        BundleFormatter.setClickListener(searchClearBtn) {
            searchEditText.text.clear()
        }
    }

    /**
     * The bottom divider is always shown or hidden together with the search-open icon.
     */
    fun setSearchOpenVisible(visible: Boolean) {
        BundleFormatter.setVisible(searchOpenBtn, visible)
        BundleFormatter.setVisible(bottomDivider, visible)
    }

    fun setDialerVisible(visible: Boolean) {
        BundleFormatter.setVisible(dialerIcon, visible)
    }

    fun setSearchOpenClickListener(searchOpenClickListener: SearchOpenClickListener) {
        this.searchOpenClickListener = searchOpenClickListener
    }

    fun setSearchCloserClickListener(searchCloserClickListener: SearchCloserClickListener) {
        this.searchCloserClickListener = searchCloserClickListener
    }

    fun setBackClickListener(backBtnClickListener: BackClickListener) {
        this.backBtnClickListener = backBtnClickListener
    }

    fun setQueryTextListener(queryTextListener: QueryTextListener) {
        this.queryTextListener = queryTextListener
    }

    fun setDialerClickListener(dialerClickListener: DialerClickListener) {
        this.dialerClickListener = dialerClickListener
    }

    /**
     * A null resId leaves the current title unchanged.
     */
    fun setTitleRes(resId: Int?) {
        resId?.let { title.setText(it) }
    }

    fun setTitle(s: String) {
        title.text = s
    }

    fun isSubmitOnEnter(): Boolean {
        return submitOnEnter
    }

    fun setSubmitOnEnter(flag: Boolean) {
        submitOnEnter = flag
    }

    /**
     * Returns true as soon as the field holds any character, whitespace included.
     */
    fun hasQuery(): Boolean {
        return !searchEditText.text.isNullOrEmpty()
    }

    /**
     * Hides the title row, shows the search row and focuses the field before asking for the
     * keyboard with SHOW_IMPLICIT. The manager is stored here for later use by hideKeyboard.
     */
    fun openSearch() {
        a.a("-> ")
        mainContainer.visibility = View.GONE
        searchContainer.visibility = View.VISIBLE
        searchEditText.requestFocus()
        inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard() {
        inputMethodManager?.hideSoftInputFromWindow(searchEditText.windowToken, 0)
    }

    /**
     * Clearing the text last also sends an empty query to queryTextListener through the text
     * watcher.
     */
    private fun closeSearch() {
        a.a("-> ")
        hideKeyboard()
        mainContainer.visibility = View.VISIBLE
        searchContainer.visibility = View.GONE
        searchEditText.text.clear()
    }

    /**
     * The keyboard search action uses this when submitOnEnter is true, giving the same sequence as
     * the close button.
     */
    private fun closeSearchAndNotify() {
        closeSearch()
        searchCloserClickListener?.onSearchCloserClick()
    }

    interface BackClickListener {
        fun onBackClick()
    }

    interface QueryTextListener {
        /**
         * Receives the whole current text after each change, not just the part that changed.
         */
        fun onQueryTextChanged(newText: CharSequence)
    }

    interface SearchOpenClickListener {
        fun onSearchOpenClick()
    }

    interface SearchCloserClickListener {
        fun onSearchCloserClick()
    }

    interface DialerClickListener {
        fun onDialerClick()
    }
}
