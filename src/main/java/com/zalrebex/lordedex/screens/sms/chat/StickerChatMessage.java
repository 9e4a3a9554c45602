/*
 * Builds a sticker message row: a centred ImageView and a loading ProgressBar inside a full-width
 * RelativeLayout. The sticker's bucket number, read from the message info through the sticker
 * service, chooses one of three loaders made in the constructor. Loading runs on the main thread
 * and is posted there when called from another thread. Outgoing stickers align to the end with a
 * different date colour, and incoming ones align to the start.
 */
package com.zalrebex.lordedex.screens.sms.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.utils.StickerDefaultAmazonLoader;
import com.zalrebex.lordedex.screens.utils.StickerLoader;
import com.zalrebex.lordedex.screens.utils.StickerMarketLoader;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.core.services.LordedexMeStickerService;

public class StickerChatMessage extends ChatMessage {

    private StickerLoader stickerLoader;
    private StickerMarketLoader stickerMarketLoader;
    private StickerDefaultAmazonLoader stickerDefaultAmazonLoader;
    private LordedexMeStickerService stickerService;

    /**
     * The loaders and the service are fetched once per row object and reused by each
     * loadStickerTask call.
     */
    StickerChatMessage(Context context, ConversationView chatViewInterface) {
        super(context, chatViewInterface);

        stickerMarketLoader = new StickerMarketLoader(context);
        stickerLoader = new StickerLoader(context);
        stickerDefaultAmazonLoader = new StickerDefaultAmazonLoader(context);
        stickerService = Engine.getInstance().getLordedexMeStickerService();
    }

    @Override
    void initContent() {
        RelativeLayout stickerViewContainer = new RelativeLayout(contentContainer.getContext());
        setContainerLayoutParams(stickerViewContainer);

        ImageView stickerView = new ImageView(stickerViewContainer.getContext());
        ProgressBar loadingProgress = new ProgressBar(stickerViewContainer.getContext());

        stickerViewContainer.addView(stickerView);
        stickerViewContainer.addView(loadingProgress);
        configureContentViewsPositions(stickerView, loadingProgress);


        loadSticker(stickerView, loadingProgress);

        contentContainer.addView(stickerViewContainer);
    }

    @Override
    protected void configureIsIncomingState() {
        if (!message.isIncoming()) {
            messageContainer.setGravity(Gravity.END);
            messageDateText.setTextColor(ResoursesUtils.getColor(messageLayout.getContext(), R.color.conversation_messages_incoming_date_color));
        } else {
            messageContainer.setGravity(Gravity.START);
        }
    }

    /**
     * The casts hold only because both views were already added to a RelativeLayout, which gave
     * them RelativeLayout.LayoutParams. Called before addView, getLayoutParams would return null.
     */
    private void configureContentViewsPositions(ImageView stickerView, ProgressBar loadingProgress) {
        ((RelativeLayout.LayoutParams) stickerView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout.LayoutParams) loadingProgress.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    private void setContainerLayoutParams(RelativeLayout stickerViewContainer) {
        RelativeLayout.LayoutParams relativeLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stickerViewContainer.setLayoutParams(relativeLP);
    }

    /**
     * Compares the current looper with the main looper. On a background thread, or a thread with
     * no looper (where myLooper returns null), the task is posted to the main thread.
     */
    private void loadSticker(ImageView stickerView, ProgressBar loadingProgress) {
        Looper myLooper = Looper.myLooper();
        if (myLooper == Looper.getMainLooper()) {
            loadStickerTask(stickerView, loadingProgress);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> loadStickerTask(stickerView, loadingProgress));
        }
    }

    private void loadStickerTask(ImageView stickerView, ProgressBar loadingProgress) {
        // The spinner is hidden first. The market and default loaders still receive it as an
        // argument.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadingProgress.setVisibility(View.GONE);
        }

        // A missing or non-numeric bucket name throws. The exception is printed and buckName stays
        // 0, which sends the sticker down the default path below.
        int buckName = 0;
        try {
            buckName = Integer.valueOf(stickerService.getStickerDataFromInfo(message.getMsgInfo()).getBuckName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ranges are checked from the top. 2500 goes to the market loader; 1500 goes to the local
        // loader after its height is set; 0 takes the default path. Negative values and 1 through
        // 999 match no branch and load nothing.
        if (buckName >= 2000) {
            stickerMarketLoader.loadImage(loadingProgress, message, stickerView, R.drawable.sticker_loading);
        } else if (buckName >= 1000) {
            stickerView.getLayoutParams().height = stickerLoader.getStickerHeight(message.getMsgInfo());
            stickerLoader.loadImage(message.getMsgInfo(), stickerView, 0);
        } else if (buckName == 0) {
            String stickerPath = message.getMsgInfo();
            // For bucket 0, the message info is looked up in the loader's change map. A hit swaps
            // in the mapped path and loads it locally; a miss downloads through the default
            // loader.
            if (!stickerLoader.getStickerChanges().containsKey(stickerPath)) {
                stickerDefaultAmazonLoader.loadImage(loadingProgress, message, stickerView, R.drawable.sticker_loading);
            } else {
                stickerPath = stickerLoader.getStickerChanges().get(stickerPath);
                stickerView.getLayoutParams().height = stickerLoader.getStickerHeight(stickerPath);
                stickerLoader.loadImage(stickerPath, stickerView, 0);
            }
        }
    }
}
