package com.zalrebex.lordedex.adapter.new_holders;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.NewConversationRecyclerViewAdapter;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationChatMessageViewHolder extends ChatMessageViewHolder {
    private ImageView messageImage;
    private TextView messageText;

    public static LocationChatMessageViewHolder newInstance(ViewGroup parent,
                                                            ConversationView conversationView,
                                                            NewConversationRecyclerViewAdapter adapter) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_view_base, null, false);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new LocationChatMessageViewHolder(parent.getContext(), view, conversationView, adapter);
    }

    private LocationChatMessageViewHolder(Context context, View view, ConversationView conversationView, NewConversationRecyclerViewAdapter adapter){
        super(context, view, conversationView, adapter);

        messageImage = new ImageView(contentContainer.getContext());
        messageText = new TextView(contentContainer.getContext());

        contentContainer.addView(messageImage);
        contentContainer.addView(messageText);
    }

    @Override
    void initContent() {
        if (contentContainer != null) {
            configureTextViewLayoutParams(messageText);
            configureImageViewLayoutParams(messageImage);

            messageText.setTextColor(ResoursesUtils.getColor(messageText.getContext(), R.color.color_black));
            messageText.setText("");
            messageImage.setImageDrawable(ResoursesUtils.getDrawable(messageImage.getContext(), R.drawable.map));
            messageImage.setOnClickListener(v -> {
                view.openLocation(lordedexMeMessage.getMsgInfo());
            });
        }
    }

    @Override
    public void bind(LordedexMeMessage lordedexMeMessage) {
        super.bind(lordedexMeMessage);

        float longitude = 0.0F;
        float latitude = 0.0F;

        // Location is stored either as "latitude*longitude" or as a JSON object
        try {
            String[] data = lordedexMeMessage.getMsgInfo().split("\\*");
            latitude = Float.valueOf(data[0]);
            longitude = Float.valueOf(data[1]);
        } catch (NumberFormatException e) {
            try {
                LordedexMeLog.e("LocationChatMessageViewHolder", lordedexMeMessage.getMsgInfo());
                JSONObject jsonObject = new JSONObject(lordedexMeMessage.getMsgInfo());
                longitude = (float) jsonObject.getDouble("longitude");
                latitude = (float) jsonObject.getDouble("latitude");
            } catch (JSONException e2){
                e2.printStackTrace();
            }
        }

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {
            List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
            if (list != null && list.size() > 0) {
                String line = list.get(0).getAddressLine(0);
                String address = (line != null && !line.isEmpty()) ? line + " " : "";

                if (!address.isEmpty()){
                    messageText.setText(address);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
