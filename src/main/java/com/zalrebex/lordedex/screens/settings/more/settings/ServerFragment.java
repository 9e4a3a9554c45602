/*
 * Lists the servers in LordedexMeConstants.serverObjectItems, passing that list to the adapter as
 * is. Tapping a server stores that entry's address under the RTMP host configuration key, stops
 * and then starts the Engine, and goes back.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.ServersListAdapter;
import com.zalrebex.lordedex.items.ServersItem;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.ServerObjectItem;

import java.util.ArrayList;

/**
 * Lists the servers from LordedexMeConstants.serverObjectItems. Choosing one stores its address as
 * the RTMP host, restarts the engine and goes back.
 */
public class ServerFragment extends BaseScreen {
    /**
     * The screen id is built from ScreenTabMore's name, not from this class.
     */
    private static final String TAG = ScreenTabMore.class.getCanonicalName();
    private ServersListAdapter serversListAdapter;
    private ListView serversList;
    private ServersItem item;

    private ArrayList<ServersItem> serversNames;

    public ServerFragment() {
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.ABOUT_T);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.server_list_fragment, container, false);

        serversList = (ListView) view.findViewById(R.id.server_list);
        serversListAdapter = new ServersListAdapter(getActivity());
        serversList.setAdapter(serversListAdapter);

        serversNames = new ArrayList<>();

        ArrayList serverObjectItems = LordedexMeConstants.serverObjectItems;
        serversListAdapter.update(serverObjectItems);
        serversListAdapter.notifyDataSetChanged();
        // Logs the host stored before any choice is made here.
        LordedexMeLog.d("RTMP_SERVER_",
                " : " + getConfigurationService().getString("RTMP_HOST_v330.com.beint.lordedex.core.c.b", ""));

        // The tapped position indexes serverObjectItems directly, so it relies on the adapter
        // showing items in the same order as that list.
        serversList.setOnItemClickListener((parent, view1, position, id) -> {
            getConfigurationService()
                    .putString("RTMP_HOST_v330.com.beint.lordedex.core.c.b", ((ServerObjectItem) serverObjectItems.get(position)).getAddress(), true);
            // The new host is stored first, so the engine is stopped and started only after the
            // new value is in place.
            Engine.getInstance().stop();
            Engine.getInstance().start();
            back();
        });

        return view;
    }


}
