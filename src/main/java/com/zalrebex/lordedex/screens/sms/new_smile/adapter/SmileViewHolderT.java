/*
 * Holder for one smile cell: the constructor puts a new SmileImageViewT into the layout's
 * container, and bind fills it again each time the holder is reused for a position.
 */
package com.zalrebex.lordedex.screens.sms.new_smile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.new_smile.helpers.SmileHelper;

public class SmileViewHolderT extends RecyclerView.ViewHolder {
    private SmileImageViewT smileImageViewT;

    public static SmileViewHolderT getInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smile_view, null, false);
        return new SmileViewHolderT(view);
    }

    private SmileViewHolderT(@NonNull View itemView) {
        super(itemView);
        FrameLayout frameLayout = itemView.findViewById(R.id.smileRootContainer);
        smileImageViewT = new SmileImageViewT(itemView.getContext());
        frameLayout.addView(smileImageViewT);
    }

    public void bind(String smile, String coloredSmile, SmileAdapterT.OnSmileItemsClicked onClick) {
        smileImageViewT.setImageDrawable(SmileHelper.getSmileBigDrawable(coloredSmile));
        // The tag keeps the plain code, while the drawable and the content description use the
        // colored one.
        smileImageViewT.setTag(smile);
        smileImageViewT.setContentDescription(coloredSmile);
        // The listener is set again on each bind, so a recycled holder reports its current smile;
        // the plain code, passed through SmileHelper.fixSmile, is what gets sent, not the colored
        // one.
        smileImageViewT.setOnClickListener(view -> onClick.onSmileClick(SmileHelper.fixSmile(smile)));
    }
}
