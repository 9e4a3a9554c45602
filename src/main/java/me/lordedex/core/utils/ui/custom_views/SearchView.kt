/*
 * Renders a toolbar that switches between a main bar (title, back text and icon, search-open
 * button, dialer icon) and a search bar (close button, query field, clear button), only one of
 * which is visible at a time. The constructor reads the styled attributes, inflates the layout,
 * applies the values and wires the click and text listeners. Callers register the nested listener
 * interfaces to receive query changes and button clicks. Opening the search bar focuses the field
 * and shows the keyboard. Closing it hides the keyboard and clears the query, which also reports
 * an empty query to the listener.
 */
package me.lordedex.core.utils.ui.custom_views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import extensions.setOnClick
import utils.setVisible
import logging.Logger
import me.lordedex.core.R

/**
 * The attrs argument may be null; initViews then falls back to empty texts and hidden back button,
 * back icon and search icon.
 */
class SearchView(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    // Attributes
    private var titleText: String? = null
    /**
     * The texts are set to the attribute value or "" in initViews, so after construction they are
     * never null.
     */
    private var hintText: String? = null
    private var backBtnText: String? = null
    private var backBtnVisible: Boolean? = null
    private var backIconVisible: Boolean? = null
    private var searchIconVisible: Boolean = false

    /**
     * With the default true, the keyboard's search action closes the search bar and clears the
     * query; with false it only hides the keyboard.
     */
    private var hideSearchPanelAfterSearch = true

    // Views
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

    // Other variables
    private var inputMethodManager: InputMethodManager? = null

    // Listeners
    private var queryTextListener: OnQueryTextListener? = null
    private var backBtnClickListener: OnBackClickListener? = null
    private var dialerClickListener: OnDialerClickListener? = null
    private var searchCloserClickListener: OnSearchCloserClickListener? = null
    private var searchOpenClickListener: OnSearchOpenClickListener? = null

    /**
     * Every lateinit view is assigned here, so public methods may be called as soon as the
     * constructor returns.
     */
    init {
        initViews(attrs)
    }

    /**
     * Whitespace-only input counts as empty, so a query of "  " gives false.
     */
    fun hasSearchText() = !searchEditText.text.isNullOrBlank()

    /**
     * The input method manager is looked up and stored here, so hideKeyboard has a manager to call
     * from then on.
     */
    fun showSearchPanel() {
        Logger.log("-> ")

        mainContainer.visibility = View.GONE
        searchContainer.visibility = View.VISIBLE
        searchEditText.requestFocus()
        inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The keyboard is hidden while the query field still holds its window token. Clearing the text
     * afterwards fires afterTextChanged, so the query listener receives "".
     */
    private fun showMainContainer() {
        Logger.log("-> ")

        hideKeyboard()

        mainContainer.visibility = View.VISIBLE
        searchContainer.visibility = View.GONE
        searchEditText.text.clear()
    }

    /**
     * This does nothing until showSearchPanel has run at least once, because only that method sets
     * inputMethodManager.
     */
    private fun hideKeyboard() {
        inputMethodManager?.hideSoftInputFromWindow(searchEditText.windowToken, 0)
    }

    fun isHideSearchPanelAfterSearch() = hideSearchPanelAfterSearch

    /**
     * Runs the same steps as a tap on the close button, so an IME search action is reported to the
     * closer listener as well.
     */
    private fun onSearchCloseClicked() {
        showMainContainer()
        searchCloserClickListener?.onSearchCloserClick()
    }

    fun setOnDialerClickListener(dialerClickListener: OnDialerClickListener) {
        this.dialerClickListener = dialerClickListener
    }

    fun setBackBtnClickListener(backBtnClickListener: OnBackClickListener) {
        this.backBtnClickListener = backBtnClickListener
    }

    fun setSearchTextChangeListener(queryTextListener: OnQueryTextListener) {
        this.queryTextListener = queryTextListener
    }

    fun setSearchOpenButtonClickListener(searchOpenClickListener: OnSearchOpenClickListener) {
        this.searchOpenClickListener = searchOpenClickListener
    }

    fun setOnSearchCloserClickListener(searchCloserClickListener: OnSearchCloserClickListener) {
        this.searchCloserClickListener = searchCloserClickListener
    }

    fun setHideSearchPanelAfterSearchBtnClick(hideAfterSearch: Boolean) {
        this.hideSearchPanelAfterSearch = hideAfterSearch
    }

    /**
     * GONE rather than INVISIBLE, so the hidden close button takes no space in the search bar.
     */
    fun setCloseIconVisibility(show: Boolean) {
        this.backIconVisible = show
        searchCloserBtn.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * A null resource leaves the current title unchanged.
     */
    fun setTitle(@StringRes titleRes: Int?) {
        titleRes?.let {
            title.setText(it)
        }
    }

    /**
     * The text is posted to the title's message queue, so it is applied after pending UI work. A
     * setTitle call made in between is overwritten once the posted text runs.
     */
    fun setTitleText(text: String) {
        title.post {
            title.setText(text)
        }
    }

    fun setVisibilityDialerButton(isVisible: Boolean) {
        dialerIcon.setVisible(isVisible)
    }

    fun setBackIconVisibility(isVisible: Boolean) {
        this.backIconVisible = isVisible
        backIcon.setVisible(isVisible)
    }

    /**
     * The divider always follows the search icon's visibility.
     */
    fun setVisibilitySearchIcon(isVisible: Boolean) {
        searchOpenBtn.setVisible(isVisible)
        bottomDivider.setVisible(isVisible)
    }

    /**
     * The TypedArray is recycled straight after the values are read. The layout is inflated
     * without a parent and added as the only child only after its state and listeners are set up.
     */
    private fun initViews(attrs: AttributeSet?) {
        val typedArray = attrs?.let {
            context.theme.obtainStyledAttributes(
                it, R.styleable.SearchView, 0, 0
            )
        }

        // Attributes
        titleText = typedArray?.getString(R.styleable.SearchView_titleText) ?: ""
        backBtnText = typedArray?.getString(R.styleable.SearchView_backBtnText) ?: ""
        hintText = typedArray?.getString(R.styleable.SearchView_hintText) ?: ""

        // Missing boolean attributes default to false, so the back button, back icon and search
        // icon start hidden.
        backBtnVisible = typedArray?.getBoolean(R.styleable.SearchView_backBtnVisible, false) ?: false
        backIconVisible = typedArray?.getBoolean(R.styleable.SearchView_backIconVisible, false) ?: false
        searchIconVisible = typedArray?.getBoolean(R.styleable.SearchView_searchIconVisible, false) ?: false
        typedArray?.recycle()

        // Main Views
        val rootView = View.inflate(context, R.layout.search_view, null)
        mainContainer = rootView.findViewById(R.id.main_container)
        title = rootView.findViewById(R.id.toolbar_title)
        backBtn = rootView.findViewById(R.id.toolbar_back_btn)
        backIcon = rootView.findViewById(R.id.toolbar_back_icon)
        searchOpenBtn = rootView.findViewById(R.id.toolbar_search_open)

        // Search Views
        searchContainer = rootView.findViewById(R.id.search_container)
        searchCloserBtn = rootView.findViewById(R.id.toolbar_search_close_btn)
        searchEditText = rootView.findViewById(R.id.search_query)
        searchClearBtn = rootView.findViewById(R.id.toolbar_search_clear_btn)
        bottomDivider = rootView.findViewById(R.id.toolbar_search_divider)

        dialerIcon = rootView.findViewById(R.id.toolbar_dialer)

        // Both calls use the views found above, so they must run after every findViewById
        // assignment.
        applyViewState()
        setupListeners()
        addView(rootView)
    }

    /**
     * Applies the attribute values (texts and visibility) to the views.
     */
    private fun applyViewState() {
        titleText?.let { stringValue -> title.text = stringValue }
        hintText?.let { stringValue -> searchEditText.hint = stringValue }
        backBtnText?.let { stringValue -> backBtn.text = stringValue }

        backBtnVisible?.let { v -> backBtn.setVisible(v) }
        backIconVisible?.let { b -> backIcon.setVisible(b) }
        // searchIconVisible is non-null, so this always runs. It goes through
        // setVisibilitySearchIcon so the divider is set at the same time.
        searchIconVisible.let { setVisibilitySearchIcon(searchIconVisible) }
    }

    private fun setupListeners() {
        // Each edit reports the whole current text, including the empty text left by clear().
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                queryTextListener?.onQueryChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Returning false lets the editor carry on with its default handling of the action after
        // the panel or keyboard is dealt with.
        fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (isHideSearchPanelAfterSearch()) onSearchCloseClicked()
                else hideKeyboard()
            }

            return false
        }

        searchEditText.setOnEditorActionListener(::onEditorAction)

        // The back text and the back icon report to the same listener.
        backBtn.setOnClick { backBtnClickListener?.onBackClick() }
        backIcon.setOnClick { backBtnClickListener?.onBackClick() }
        dialerIcon.setOnClick {
            dialerClickListener?.onDialerClick()
        }

        // Without an external listener the search panel is opened here
        searchOpenBtn.setOnClick {
            // The call returns Unit, never null, so showSearchPanel runs only when no listener is
            // set. A registered listener must open the panel itself.
            searchOpenClickListener?.onSearchOpenClick() ?: showSearchPanel()
        }

        // The main bar is restored before the listener runs, so the listener sees the search bar
        // already hidden.
        searchCloserBtn.setOnClick {
            showMainContainer()
            searchCloserClickListener?.onSearchCloserClick()
        }

        // Clearing reports "" to the query listener, but the search bar stays open.
        searchClearBtn.setOnClick { searchEditText.text.clear() }
    }

    /**
     * Called from afterTextChanged with the field's text as a String.
     */
    interface OnQueryTextListener {
        fun onQueryChanged(queryText: CharSequence)
    }

    interface OnBackClickListener {
        fun onBackClick()
    }

    interface OnDialerClickListener {
        fun onDialerClick()
    }

    interface OnSearchOpenClickListener {
        fun onSearchOpenClick()
    }

    interface OnSearchCloserClickListener {
        fun onSearchCloserClick()
    }
}
