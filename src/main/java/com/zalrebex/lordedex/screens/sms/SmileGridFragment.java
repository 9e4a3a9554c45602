/*
 * Builds a full-screen grid of smiles with a progress bar centred over it, and inserts a tapped
 * smile into a text input. onCreateView creates the adapter and views, sets an 8-column grid in
 * which view type 1 spans a whole row, and passes the progress bar to the adapter's initSmileList.
 * Taps come back through onSmileClick, which targets the parent CreateChannelScreen's input when
 * there is one and the chat screen's message input otherwise.
 */
package com.zalrebex.lordedex.screens.sms;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.SmileImageAdapter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.ChatFragmentActivity;
import com.zalrebex.lordedex.screens.channel.create.fragment.CreateChannelScreen;
import com.zalrebex.lordedex.screens.sms.new_smile.adapter.SmileAdapterT;
import com.zalrebex.lordedex.screens.sms.new_smile.helpers.SmileHelper;
import com.google.android.material.textfield.TextInputEditText;

public class SmileGridFragment extends BaseScreen implements SmileImageAdapter.OnItemClicked, SmileAdapterT.OnSmileItemsClicked {
    private RecyclerView smileRecyclerView;
    private SmileAdapterT smileAdapterT;
    private SmileImageAdapter smileImageAdapter;
    private ProgressBar progressBar;
    private static final String TAG = SmileGridFragment.class.getSimpleName();

    /**
     * Registers the screen id and type with BaseScreen as soon as the fragment is constructed.
     */
    public SmileGridFragment() {
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.SMILE_GRID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        smileAdapterT = new SmileAdapterT(inflater.getContext());
        smileAdapterT.setOnClick(this);
        FrameLayout frameLayout = initAndGetView(inflater.getContext());
        // Eight columns; ordinary items take one span each, so eight fit in a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = smileAdapterT.getItemViewType(position);
                // view type 1 takes the whole row
                return itemViewType != 1 ? 1 : 8;
            }
        });

        // smileRecyclerView and progressBar exist only after initAndGetView above, so these calls
        // must come after it.
        smileRecyclerView.setLayoutManager(gridLayoutManager);
        smileRecyclerView.setAdapter(smileAdapterT);
        smileAdapterT.initSmileList(progressBar);
        return frameLayout;
    }

    /**
     * Assumes the hosting activity is a ChatFragmentActivity; the cast throws ClassCastException
     * otherwise.
     */
    private ScreenChat getScreenChat() {
        return ((ChatFragmentActivity)getActivity()).getChatFragment();
    }

    /**
     * Returns the parent CreateChannelScreen's input, or null when the parent is another kind of
     * fragment or there is none.
     */
    private TextInputEditText getCreateChannelScreenFragment() {
        CreateChannelScreen channelScreenFragment = getParentFragment() instanceof CreateChannelScreen ? (CreateChannelScreen) getParentFragment() : null;
        return channelScreenFragment != null ? channelScreenFragment.getInput() : null;
    }

    /**
     * Adds the recycler view first and the progress bar second to the same frame, so the bar is
     * drawn centred on top of the grid.
     */
    public FrameLayout initAndGetView(Context context) {
        FrameLayout.LayoutParams frameMatchParent = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(frameMatchParent);

        LinearLayout.LayoutParams linearMatchParent = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        smileRecyclerView = new RecyclerView(context);
        smileRecyclerView.setLayoutParams(linearMatchParent);

        // Context.getColor exists from API 23; older versions read the colour through Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            smileRecyclerView.setBackgroundColor(context.getColor(R.color.color_white));
        } else {
            smileRecyclerView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        }

        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarParams.gravity = Gravity.CENTER;
        progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(progressBarParams);

        frameLayout.addView(smileRecyclerView);
        frameLayout.addView(progressBar);
        return frameLayout;
    }

    @Override
    public void onSmileClick(String resource) {
       // Inside a CreateChannelScreen the smile goes to that screen's input; anywhere else it goes
       // to the chat's messageInput, which needs the ChatFragmentActivity host.
       SmileHelper.addedSmile(getCreateChannelScreenFragment() == null ? getScreenChat().messageInput : getCreateChannelScreenFragment(), resource);
    }

    @Override
    public void onItemClick(int position) {
        
    }
}
