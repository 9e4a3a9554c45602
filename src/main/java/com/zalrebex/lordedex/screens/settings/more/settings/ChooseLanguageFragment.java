/*
 * Shows the list from getMultiLanguageList in a vertical RecyclerView under a toolbar titled with
 * the language string, and receives row taps back through the adapter's click callback. A tap
 * saves the chosen language code and a change flag in the configuration service, then applies that
 * code with setLocale.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.LanguageRecyclerViewAdapter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;

public class ChooseLanguageFragment extends BaseScreen implements LanguageRecyclerViewAdapter.OnClickItemAdapter {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_language, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recicler_view_language);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The fragment itself is passed as the click callback, so the positions the adapter
        // reports index the list passed here.
        recyclerView.setAdapter(new LanguageRecyclerViewAdapter(this, getMultiLanguageList()));

        Toolbar myToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.pinngleme_language);
        return view;
    }

    @Override
    public void onClickItemListener(int position) {
        // The code is saved and IS_LANGUAGE_CHANGE is set before setLocale runs, so the new choice
        // is already stored when the locale is applied.
        getConfigurationService().putString(LordedexMeConstants.LANGUAGE_CODE, getMultiLanguageList().get(position).getLanguageCod(), true);
        getConfigurationService().putBoolean(LordedexMeConstants.IS_LANGUAGE_CHANGE, true, true);
        setLocale(getMultiLanguageList().get(position).getLanguageCod());
    }
}
