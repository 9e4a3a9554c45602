/*
 * Renders a sticker chat message: the constructor wraps a centred ImageView and ProgressBar in a
 * RelativeLayout inside the inherited content container, and loadSticker later fills the image.
 * loadSticker moves the work onto the main thread, and loadStickerTask then parses a number from
 * the sticker data of the message info and picks an image source by its range: a sticker file on
 * disk (downloaded when absent), a PNG from the app assets, or a built-in drawable. The inherited
 * lordedexMeMessage must be set before loadSticker runs, because every branch reads it.
 */
package com.zalrebex.lordedex.adapter.new_holders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.NewConversationRecyclerViewAdapter;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.StickerImageLoader;
import com.zalrebex.lordedex.screens.utils.StickerDefaultAmazonLoader;
import com.zalrebex.lordedex.screens.utils.StickerLoader;
import com.zalrebex.lordedex.screens.utils.StickerMarketLoader;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.services.LordedexMeStickerService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStickerServiceImpl;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StickerChatMessageViewHolder extends ChatMessageViewHolder {
    private ProgressBar stickerLoadProgress;
    private ImageView stickerImage;
    private StickerMarketLoader stickerMarketLoader;
    private StickerLoader stickerLoader;
    private StickerDefaultAmazonLoader stickerDefaultAmazonLoader;
    /**
     * Taken from the Engine singleton; loadStickerTask uses it to parse the message info into
     * sticker data.
     */
    private LordedexMeStickerService stickerService;

    /**
     * Private so that instances come only from newInstance; the inherited contentContainer must
     * already exist once super returns, because the wrapper takes its context from it.
     */
    private StickerChatMessageViewHolder(Context context, View itemView, ConversationView view, NewConversationRecyclerViewAdapter adapter) {
        super(context, itemView, view, adapter);
        stickerMarketLoader = new StickerMarketLoader(context);
        stickerLoader = new StickerLoader(context);
        stickerDefaultAmazonLoader = new StickerDefaultAmazonLoader(context);
        stickerService = Engine.getInstance().getLordedexMeStickerService();
        RelativeLayout viewHolder = new RelativeLayout(contentContainer.getContext());
        setContainerLayoutParams(viewHolder);
        stickerImage = new ImageView(viewHolder.getContext());
        stickerLoadProgress = new ProgressBar(viewHolder.getContext());
        viewHolder.addView(stickerImage);
        viewHolder.addView(stickerLoadProgress);
        // The casts only work after addView, because a RelativeLayout gives each child added
        // without params a default RelativeLayout.LayoutParams, which then gets the centring rule.
        configureContentViewsPositions(stickerImage, stickerLoadProgress);
        contentContainer.addView(viewHolder);
    }

    @Override
    void initContent() {

    }

    /**
     * The base layout is inflated without a parent, so the item gets explicit FrameLayout params:
     * full width, height wrapping the content.
     */
    public static StickerChatMessageViewHolder newInstance(ViewGroup parent, ConversationView view, NewConversationRecyclerViewAdapter adapter) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_view_base, null, false);
        itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return new StickerChatMessageViewHolder(parent.getContext(), itemView, view, adapter);
    }

    public ImageView getStickerImage() {
        return stickerImage;
    }

    @Override
    protected void configureIsIncomingState() {
        // Outgoing messages align to the end and recolour the date text; incoming ones align to
        // the start and keep the date colour the layout already has.
        if (!lordedexMeMessage.isIncoming()) {
            messageContainer.setGravity(Gravity.END);
            messageDateText.setTextColor(ResoursesUtils.getColor(messageLayout.getContext(), R.color.conversation_messages_incoming_date_color));
        } else {
            messageContainer.setGravity(Gravity.START);
        }
    }

    /**
     * Runs the load at once when called on the main thread; otherwise it posts the load to a
     * Handler on the main looper, so the views are only touched from the UI thread.
     */
    public void loadSticker() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadStickerTask();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(this::loadStickerTask);
        }
    }

    private void configureContentViewsPositions(ImageView imageView, ProgressBar progressBar) {
        ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout.LayoutParams) progressBar.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    private void setContainerLayoutParams(RelativeLayout viewHolder) {
        viewHolder.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    private void loadStickerTask() {
        // Reached through loadSticker this is always the main thread, so the progress bar is
        // hidden before any image is set.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            stickerLoadProgress.setVisibility(View.GONE);
        }
        // Stays 0 when the lookup or the integer parse throws, for example with a non-numeric
        // name, which sends the message to the last branch; "2005" takes the file branch and
        // "1003" the asset branch.
        int buckName = 0;
        try {
            buckName = Integer.valueOf(stickerService.getStickerDataFromInfo(lordedexMeMessage.getMsgInfo()).getBuckName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // File branch: the image height comes from the sticker file, and Glide skips both memory
        // and disk cache, so the file is read fresh on every load.
        if (buckName >= 2000) {
            String stickerName = lordedexMeMessage.getMsgInfo();
            LordedexMeStickerServiceImpl.StickerMarketData mData = Engine.getInstance().getLordedexMeStickerService().getStickerDataFromInfo(stickerName);
            File file = Engine.getInstance().getLordedexMeStickerService().searchSingleSticker(mData.getStickName(true), context);
            int stickerHeight = StickerImageLoader.getInstance().getFileStickerHeight(file);
            stickerImage.getLayoutParams().height = stickerHeight;
            dpToPx(stickerHeight);
            stickerImage.setImageURI(Uri.fromFile(file));
            Glide.with(context).load(Uri.fromFile(file)).placeholder(R.drawable.sticker_loading).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(stickerImage);
            // A missing file only triggers a download, keyed by the bucket name plus a density
            // suffix and tied to this message id; the image stays as set until another load.
            if (!file.exists()) {
                Engine.getInstance().getLordedexMeStickerService().downloadSingleSticker(mData.getBuckName() + LordedexMeFileUtils.getDensityName(context), mData.getStickName(true), lordedexMeMessage.getMsgId());
            }
        } else if (buckName >= 1000) {
            // Asset path is the density folder, a slash, the message info and ".png".
            String name = LordedexMeFileUtils.getAssetsDensityName(context) + "/" + lordedexMeMessage.getMsgInfo().toString() + ".png";
            InputStream stream = null;
            try {
                stream = LordedexMeApplication.getInstance().getAssets().open(name);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Scales the decoded bitmap into a 170 dp square, converted with dpToPx.
            int pixels = (dpToPx(170));
            Glide.with(context).load(bitmap).apply(new RequestOptions().override(pixels, pixels)).into(stickerImage);
        } else if (buckName == 0) {
            int pixels;
            lordedexMeMessage.getMsgInfo();
            if (lordedexMeMessage.getMsgInfo().equals("")) {
                pixels    = (dpToPx(220));
                Glide.with(context).load(R.drawable.no_sticker1).apply(new RequestOptions().override(pixels, pixels)).into(stickerImage);
            }
        }
    }

    /**
     * Scales by the horizontal dpi over the default density: with an xdpi of 320 and a default of
     * 160 the factor is 2, so 170 dp gives 340 px, rounded to the nearest int.
     */
    public int dpToPx(int number) {
        float px = (number * (LordedexMeApplication.getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return Math.round(px);
    }

    /**
     * Inverse of dpToPx with the same factor: with an xdpi of 320, 340 px gives 170 dp.
     */
    public int pxToDp(int number) {
        float dp = (number / (LordedexMeApplication.getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return Math.round(dp);
    }
}
