/*
 * Renders a text message bubble. The message is turned from emoji markup into HTML with smiley
 * images, and web URLs, "@" words and long digit runs are made into links. checkLinks then does
 * one of two things. If the text contains "http", it records the first link in clearURL and builds
 * a preview with loadLinkInfo. Otherwise, if it contains "@", it adds a tappable span that
 * requests channel info. The clearURL field is what ties the preview views to onClick, which opens
 * that address in an external viewer. Preview titles are saved in the message's extra, and preview
 * images are read from a per-message cache file.
 */
package com.zalrebex.lordedex.screens.sms.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.SmileGetterItem;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.ChatUtils;
import com.zalrebex.lordedex.utils.FetchWebsiteData;
import com.zalrebex.lordedex.utils.ResoursesUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

import java.io.File;
import java.util.regex.Pattern;

@Deprecated
public class TextChatMessage extends ChatMessage implements View.OnClickListener {

    /**
     * Empty until checkLinks finds an "http" link, and onClick opens nothing while it stays empty.
     */
    private String clearURL = "";

    public TextChatMessage(Context context, ConversationView view) {
        super(context, view);
    }

    private TextView messageText;

    @Override
    void initContent() {
        // Without a container, nothing is built and no link preview is requested.
        if (contentContainer != null) {

            messageText = new TextView(contentContainer.getContext());
            configureTextViewLayoutParams(messageText);

            messageText.setTextColor(ResoursesUtils.getColor(messageText.getContext(), R.color.color_black));
            messageText.setLinkTextColor(ResoursesUtils.getColor(messageText.getContext(), R.color.link_color));

            // Stays null for a null or empty message, so such messages show the empty value
            // instead of parsed HTML.
            String urlSmiley = null;
            if (message.getMsg() != null && !message.getMsg().isEmpty()) {
                urlSmiley = ChatUtils.parseEmojis(message.getMsg());
            }
            if (urlSmiley == null) {
                messageText.setText(LordedexMeStringUtils.emptyValue());
            } else {
                // SmileGetterItem acts as the image getter, so each img tag produced by
                // parseEmojis becomes a drawable inside the spanned text.
                messageText.setText(Html.fromHtml(urlSmiley, new SmileGetterItem(LordedexMeMainApplication.getContext().getResources(), false), null));
            }

            // The lookbehind rejects any non-space character before "@", and the lookahead
            // requires whitespace or the end after the word. So "hi @bob" links "@bob", while
            // "a@bob" and "@bob," do not match. With an empty scheme, the link target is the
            // matched text itself.
            final Pattern userNamePattern = Pattern.compile("(?<!(\\w|\\S))@\\w+(?!\\S)");
            // Matches 9 to 20 digits, optionally after "+", and prefixes the match with "tel:".
            // For example, "+123456789" becomes "tel:+123456789".
            final Pattern phoneNumPattern = Pattern.compile("((\\+[0-9]{9,20}))|(([0-9]{9,20}))");

            Linkify.addLinks(messageText, Linkify.WEB_URLS);
            Linkify.addLinks(messageText, userNamePattern, "");
            Linkify.addLinks(messageText, phoneNumPattern, "tel:");

            // The indexes are taken from the plain string of the displayed text, where each smiley
            // image counts as one object-replacement character, so positions line up with the
            // spanned text.
            checkLinks(messageText.getText().toString());

            contentContainer.addView(messageText);
        }
    }

    /**
     * The "http" case is checked first and case-insensitively, so "HTTP" counts too. The "@"
     * branch only runs for text without any "http".
     */
    private void checkLinks(String text) {
        if (text.toLowerCase().contains("http")) {
            int[] indexesOfUrl = LordedexMeStringUtils.getIndexesOfString(text.toLowerCase(), "http");
            SpannableString spannableString = new SpannableString(text);
            // The first two entries returned by getIndexesOfString serve as the start and end of
            // the link.
            String clearURL = text.substring(indexesOfUrl[0], indexesOfUrl[1]);
            this.clearURL = clearURL;
            ClickableSpan title = new ClickableSpan() {
                public void onClick(View view) {}
            };
            spannableString.setSpan(title, indexesOfUrl[0], indexesOfUrl[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            loadLinkInfo(clearURL);
        } else if (text.contains("@")) {
            final int[] indexesOfUrl = LordedexMeStringUtils.getIndexesOfString(text, "@");
            SpannableString spannableString = new SpannableString(messageText.getText());
            ClickableSpan title = new ClickableSpan() {
                public void onClick(View view) {
                    // The substring is taken only when the span is tapped, from the captured text,
                    // and every "@" is removed. For example, "@news" becomes "news" before
                    // clickInnerLink is called.
                    String innerLink = text.substring(indexesOfUrl[0], indexesOfUrl[1]);
                    innerLink = innerLink.replace("@", "");
                    clickInnerLink(innerLink);
                }
            };
            spannableString.setSpan(title, indexesOfUrl[0], indexesOfUrl[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The new SpannableString is built from the displayed text, so the smiley images and
            // Linkify spans stay alongside this "@" span.
            messageText.setText(spannableString);
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * The image cache path is LINK_IMAGE_DIR + msgId + ".jpg". A stored extra title is shown right
     * away. A cached image file is loaded directly; otherwise FetchWebsiteData runs on the sticker
     * executor and fills in the title and image later.
     */
    private void loadLinkInfo(String url) {
        String validUrl = LordedexMeStringUtils.validateUrlWithHttp(url);
        String file = LordedexMeStorageService.LINK_IMAGE_DIR + message.getMsgId() + ".jpg";
        ImageView imageView = new ImageView(contentContainer.getContext());
        TextView textView = new TextView(contentContainer.getContext());
        configureImageViewUrlLayoutParams(imageView);
        configureTextViewLayoutParams(textView);
        // processBitmap decodes its data as a file path, so loadImage must be passed the path
        // string.
        ImageLoader loader = new ImageLoader(contentContainer.getContext(), true) {
            @Override
            protected Bitmap processBitmap(Object data) {
                return BitmapFactory.decodeFile((String) data);

            }
        };
        if (message.getExtra() != null) {
            textView.setText(message.getExtra());
            // The parent check keeps the same view from being added twice, which addView would
            // reject.
            if (textView.getParent() == null) {
                contentContainer.addView(textView);
            }
            textView.setOnClickListener(this);
        }
        if (new File(file).exists()) {
            loader.loadImage(file, imageView, 0);
            imageView.setOnClickListener(this);
            if (imageView.getParent() == null) {
                contentContainer.addView(imageView);
            }
        } else {
            new FetchWebsiteData(message.getMsgId(), validUrl, (title, description, image) -> {
                if (title != null ) {
                    textView.setText(title);
                    // The title is saved in the message's extra and persisted, so later renders
                    // show it without waiting. The fetch still runs whenever the image file is
                    // missing.
                    message.setExtra(title);
                    textView.setOnClickListener(this);
                    Engine.getInstance().getStorageService().updateMessageStatus(message);
                    if (textView.getParent() == null) {
                        contentContainer.addView(textView);
                    }
                }
                // A null image ends the callback. A non-null image only adds the view if the cache
                // file now exists.
                if (image == null) {
                    return;
                }
                if (new File(file).exists()) {
                    loader.loadImage(file, imageView, 0);
                    imageView.setOnClickListener(this);
                    if (imageView.getParent() == null) {
                        contentContainer.addView(imageView);
                    }
                }
            }).executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());

        }
    }

    /**
     * When the device is offline, only a toast is shown, and neither the view nor the messaging
     * service is notified.
     */
    private void clickInnerLink(String linkText){
        if (!LordedexMeApplication.isNetworkConnected()) {
            BaseScreen.showCustomToast(contentContainer.getContext(), R.string.not_connected );
            return;
        }
        view.linkClicked();
        Engine.getInstance().getMessagingService().sendGetChannelInfo(linkText);
    }

    @Override
    public void onClick(View view) {
        // The preview title and image both use this listener. Any exception from startActivity,
        // such as having no handler for the address, is swallowed.
        if (!clearURL.equals("")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(clearURL));
            try {
                view.getContext().startActivity(i);
            } catch (Exception ignored) {
            }
        }
    }
}
