/*
 * Gathers the second step of channel creation: age limit, country, category and subcategory, paid
 * options and a permanent link, then asks the server to create the channel. Categories are fetched
 * on a background thread. Entries without a parent id fill the category spinner, and picking one
 * lists its children in the subcategory spinner. The link field rejects whitespace, checks length
 * locally and then checks availability on the link executor. Results flow back through the
 * linkError LiveData, which sets the field's error on the main thread. done() copies the
 * selections onto AddChannelActivity and, on the same executor, creates the room and posts the
 * returned id to the activity's pid LiveData.
 */
package com.zalrebex.lordedex.screens.channel.create.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.channel.create.activity.AddChannelActivity;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.HTTPServices;
import me.lordedex.feature.chats.data.ChannelCategory;
import com.zalrebex.pinngleme.core.model.country.Country;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateChannelSettingsScreen extends BaseScreen {
    public final static String TAG = CreateChannelSettingsScreen.class.getCanonicalName();
    private AddChannelActivity activity;
    private AutoCompleteTextView actvCountry;
    private ViewGroup vgPayedContainer;
    private TextInputLayout tilLink;
    private TextInputEditText etLink;
    /**
     * This LiveData is written with postValue from worker threads. Its observer in onViewCreated
     * applies the value to tilLink on the main thread, so null clears the error.
     */
    private MutableLiveData<String> linkError = new MutableLiveData<>();
    /**
     * Maps an age spinner position to the age sent to the server. For example, position 4 maps to
     * 18. A position with no entry leaves the age unset in done().
     */
    private Map<Integer, Integer> ageMap = new HashMap<>();
    private Spinner ageSpinner;
    private Spinner categorySpinner;
    private Spinner subcategorySpinner;
    private TextView tvSubcategory;

    /**
     * Holds the full server list, both top-level categories and subcategories.
     */
    private List<ChannelCategory> categories;
    /**
     * Maps every entry's name to its id, whatever its level. A repeated name keeps the id of the
     * last entry.
     */
    private HashMap<String, Integer> categoriesMap;
    private ArrayList categoriesArray;
    /**
     * Rebuilt from scratch on each category selection.
     */
    private HashMap<String, Integer> subcategoriesMap;
    private ArrayList subcategoryArray;

    public CreateChannelSettingsScreen() {
        super();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ageSpinner = view.findViewById(R.id.create_channel_settings_age_limit_public_account);
        initAgeMap();

        actvCountry = view.findViewById(R.id.create_channel_settings_country);
        List<String> countries = new ArrayList<>();
        for (Country country : LordedexMeApplication.getInstance().getLordedexMeCommonStorageService().getCountryList()) {
            countries.add(country.getTitle());
        }
        // Any touch opens the country suggestions, even with empty text. Returning false lets
        // normal touch handling (focus, cursor) continue.
        actvCountry.setOnTouchListener((v, event) -> {
            actvCountry.showDropDown();
            return false;
        });

        tvSubcategory = view.findViewById(R.id.tv_subcategory);

        categorySpinner = view.findViewById(R.id.create_channel_settings_category);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("debug_create_ch", i + " l = " + l);
                // The selected item is a category name from categoriesArray; its id is looked up
                // again through categoriesMap.
                String category = categorySpinner.getSelectedItem().toString();

                loadSubCategoriesForCategory(category);
                Log.i("debug_create_ch", i + " l = " + l);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        subcategorySpinner = view.findViewById(R.id.create_channel_settings_subcategory);
        loadChannelCategories();

        ArrayAdapter adapter1 = new ArrayAdapter(getContext(), android.R.layout.select_dialog_item, countries);
        actvCountry.setAdapter(adapter1);

        vgPayedContainer = view.findViewById(R.id.channel_payed_container);
        ((CheckBox) view.findViewById(R.id.channel_payed_check_box)).setOnCheckedChangeListener((compoundButton, isChecked) ->
                vgPayedContainer.setVisibility(compoundButton.isChecked() ? View.VISIBLE : View.GONE));

        tilLink = view.findViewById(R.id.til_create_channel_settings_permanent_link);
        // Observing with the fragment as owner means updates are delivered only while the fragment
        // is active. The initial setValue(null) starts the field with no error.
        linkError.observe(this, errorString -> tilLink.setError(errorString));
        linkError.setValue(null);
        etLink = view.findViewById(R.id.channel_name_et);
        // Any typed or pasted chunk that contains whitespace is dropped whole. For example,
        // pasting "my link" inserts nothing, while "mylink" is accepted.
        etLink.setFilters(getWhitespaceFilter());
        etLink.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit revalidates. Once the text has at least five characters, each change
                // also sends a server check.
                checkLink(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void loadSubCategoriesForCategory(String selectedCategory) {
        subcategoryArray = new ArrayList();
        subcategoriesMap = new HashMap();
        // The parent's id is compared as a string because the children store their parent id as a
        // string. For example, id 7 becomes "7", and only entries whose categoryId equals "7" are
        // listed.
        int categoryId = categoriesMap.get(selectedCategory);
        String id = Integer.toString(categoryId);

        for (ChannelCategory chCat : categories) {
            if (chCat.getCategoryId() != null && chCat.getCategoryId().equals(id)) {
                subcategoriesMap.put(chCat.getName(), chCat.getId());
                subcategoryArray.add(chCat.getName());
            }
        }

        ArrayAdapter adapter1 = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, subcategoryArray);
        // With no children, the spinner and its label are hidden but the old adapter is left in
        // place. done() still reads that spinner, but its stale item will not match the new, empty
        // subcategoriesMap, so no subcategory is sent.
        if (subcategoryArray.size() > 0) {
            subcategorySpinner.setAdapter(adapter1);
            subcategorySpinner.setVisibility(View.VISIBLE);
            tvSubcategory.setVisibility(View.VISIBLE);
        } else {
            subcategorySpinner.setVisibility(View.GONE);
            tvSubcategory.setVisibility(View.GONE);
        }
    }

    private void initAgeMap() {
        ageMap.put(0, 3);
        ageMap.put(1, 6);
        ageMap.put(2, 14);
        ageMap.put(3, 16);
        ageMap.put(4, 18);
        ageMap.put(5, 21);
    }

    private void loadChannelCategories() {
        // The network call runs off the main thread. The fields are filled on the worker, and the
        // adapter is set on the main looper.
        new Thread(() -> {
            ServiceResult<List<ChannelCategory>> response = HTTPServices.INSTANCE.getChannelCategories(true);
            // A null response or body leaves the spinner empty and categoriesMap null. done()
            // checks for that before reading it.
            if (response != null && response.getBody() != null) {
                categories = response.getBody();
                categoriesMap = new HashMap<String, Integer>();
                categoriesArray = new ArrayList();
                for (ChannelCategory chCat : categories) {
                    // Entries without a parent id are the top-level categories shown in the first
                    // spinner.
                    if (chCat.getCategoryId() == null) {
                        categoriesArray.add(chCat.getName());
                    }
                    categoriesMap.put(chCat.getName(), chCat.getId());
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The posted task may run after the fragment has detached, and then there is
                    // no context to build the adapter with.
                    if (getActivity() == null)
                        return;
                    ArrayAdapter adapter1 = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, categoriesArray);
                    categorySpinner.setAdapter(adapter1);
                });
            }

        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_channel_settings_fragment, null, false);
    }

    public void done() {
        if (getContext() == null)
            return;
        Context context = getContext();

        // An untouched, empty link has no error yet, so emptiness is checked directly here.
        if (String.valueOf(etLink.getText()).trim().isEmpty()) {
            tilLink.setError(getContext().getResources().getString(R.string.empty_text));
            return;
        }

        // The error may come from the local rules or from the server availability check posted
        // through linkError.
        if (tilLink.getError() != null) {
            showCustomToast(getContext(), context.getResources().getString(R.string.link_has_error));
            return;
        }

        if (activity == null)
            return;

        // A category is sent only when the spinner's current text is a known name. With no
        // categories loaded, nothing is set.
        if (categoriesMap != null && categoriesMap.containsKey((String) categorySpinner.getSelectedItem())) {
            activity.setCategoryId(categoriesMap.get((String) categorySpinner.getSelectedItem()));
        }

        if (subcategoriesMap != null && subcategoriesMap.containsKey((String) subcategorySpinner.getSelectedItem())) {
            activity.setSubcategoryId(subcategoriesMap.get((String) subcategorySpinner.getSelectedItem()));
        }

        // The selected position, not the shown text, selects the age through ageMap.
        int pos = ageSpinner.getSelectedItemPosition();
        if (ageMap != null && ageMap.containsKey(pos)) {
            activity.setAge(ageMap.get(pos));
        }

        activity.setLink(String.valueOf(etLink.getText()));
        // Runs on the link executor. The host is captured first because the fragment may
        // detach before or while the task runs.
        final AddChannelActivity host = activity;
        LordedexMeApplication.getInstance().getExecutorLinks().execute(() -> {
            LordedexMeHTTPServices httpService = LordedexMeHTTPServices.getInstance();
            if (host != null) {
                // Sends the data the activity has collected from both steps. The call is blocking,
                // which is why it runs on the executor.
                ServiceResult<String> channelResponse = httpService.createRoom(host.getCreateChannelDataItem());
                if (channelResponse != null) {
                    // On failure, only the duplicate link/subject message produces feedback, a
                    // toast on the main thread. Any other failure returns silently.
                    if(!channelResponse.isOk()) {
                        if(channelResponse.getMessage() != null && channelResponse.getMessage().equals("Channel with this link or subject already exist")){
                            new Handler(Looper.getMainLooper()).post(() -> {
                                Toast.makeText(host, R.string.channel_name_already_exist, Toast.LENGTH_SHORT).show();
                            });
                        }

                        return;
                    }
                    if (channelResponse.getBody() != null && !channelResponse.getBody().isEmpty()) {
                        // postValue is used because this runs on a worker thread. An empty or
                        // missing body posts nothing.
                        host.getPid().postValue(channelResponse.getBody());
                    }
                } else {
                    // A null response re-runs the link check, which shows the server-not-answering
                    // error if the server is still unreachable.
                    checkLink(String.valueOf(etLink.getText()));
                }
            }
        });
    }

    private void checkLink(String s) {
        if (getContext() == null)
            return;
        Context context = getContext();

        if (linkError == null) {
            return;
        }

        // Local rules run first and need no network. For example, "abcd" (length 4) gets the
        // length error, while "abcde" goes on to the server check.
        if (s.isEmpty()) {
            linkError.postValue(context.getResources().getString(R.string.empty_text));
            return;
        } else if (s.length() < 5) {
            linkError.postValue(context.getResources().getString(R.string.length_is_less_than));
            return;
        }

        // The error is cleared before the remote check starts, so only the server's answer can set
        // it again.
        linkError.postValue(null);
        LordedexMeApplication.getInstance().getExecutorLinks().execute(() -> {
            LordedexMeHTTPServices httpService = LordedexMeHTTPServices.getInstance();
            ServiceResult<String> response = httpService.validateNewChannelLink(s);
            if (linkError != null) {
                // The application context is used for the strings because the fragment may have
                // lost its context by the time the task runs. A null response or null status is
                // treated as no answer.
                if (response == null || response.getStatus() == null) {
                    linkError.postValue(LordedexMeApplication.getContext().getResources().getString(R.string.server_do_not_answer));
                } else {
                    if (response.isOk()) {
                        linkError.postValue(null);
                    } else {
                        linkError.postValue(LordedexMeApplication.getContext().getResources().getString(R.string.link_already_exists));
                    }
                }
            }
        });
    }

    private InputFilter[] getWhitespaceFilter() {
        return new InputFilter[]{(src, start, end, dst, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(src.charAt(i))) {
                    // Returning "" rejects the inserted text, and returning null accepts it
                    // unchanged.
                    return "";
                }
            }
            return null;
        }};
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Like the first step, this screen writes its results through AddChannelActivity setters,
        // so any other host fails at attach time.
        if (!(context instanceof AddChannelActivity)) {
            throw new ClassCastException(
                    getClass().getCanonicalName() + " must be open from AddChannelActivity");
        }

        activity = (AddChannelActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // done() and its background task check for a null activity or host so they can run safely
        // after this point.
        activity = null;
    }
}
