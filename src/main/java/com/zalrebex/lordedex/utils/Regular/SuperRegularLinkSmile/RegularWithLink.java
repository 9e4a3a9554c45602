/*
 * Turns a chat message into spanned text: emoji codes are replaced by emoji characters, and
 * outside preview mode mentions and channel links become clickable spans, emoji parts get image
 * spans, and web addresses are cut out as link parts. setRegular runs the pattern passes,
 * getCutFormPartSentence builds the part for each match, formatting turns tagged parts into spans
 * and keeps one link text, and notPreviewLinkify applies smiles, URL linkification and link
 * clicking to the TextView.
 */
package com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.new_smile.helpers.SmileHelper;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.ChatUtils;
import com.zalrebex.lordedex.utils.Regular.SuperRegular.SuperRegular;
import com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile.Items.FormPartSentenceWithSmile;
import com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile.Items.ResultMessageWithLink;
import com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile.Spans.LinkChannelClickableSpan;
import com.zalrebex.lordedex.utils.Regular.SuperRegularLinkSmile.Spans.VerticalImageSpan;
import com.zalrebex.lordedex.utils.SmileItemList;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class RegularWithLink extends SuperRegular<ResultMessageWithLink, FormPartSentenceWithSmile> {

    private final String LINK_URL = "LINK_URL";
    private final String LINK_CHANNEL = "LINK_CHANNEL";
    private final String BOLD = "BOLD";
    private final String ITALIC = "SOLID";
    private final String CROSSED = "CROSSED";
    private final String SMILE = "SMILE";
    /**
     * Escaped domain suffixes that are joined into the alternation of withoutHttpLinkPattern.
     */
    private final List<String> companiesCods = Arrays.asList("\\.aero", "\\.asia", "\\.biz", "\\.cat", "\\.com", "\\.coop", "\\.edu", "\\.gov", "\\.info", "\\.int", "\\.jobs", "\\.mil", "\\.mobi", "\\.museum", "\\.name", "\\.net", "\\.org", "\\.pro", "\\.tel", "\\.travel", "\\.xxx", "\\.me");
    private final List<String> countriesCods =  Arrays.asList("\\.ua","\\.us","\\.ar","\\.es","\\.fr","\\.pl","\\.ru","\\.uk","\\.uz");
    /**
     * Handed to every LinkChannelClickableSpan created in formatting.
     */
    private ConversationView conversationView;

    public RegularWithLink(ConversationView conversationView) {
        super(ResultMessageWithLink.class, FormPartSentenceWithSmile.class);
        this.conversationView = conversationView;
    }

    @Override
    public void setRegular(List<FormPartSentenceWithSmile> formPartSentenceList, boolean isPreview, TextView textView) {
        // Smiles are matched first and in both modes; each later pass rescans all parts, including
        // those cut by earlier passes.
        regularCheck(ChatUtils.emojiPattern1, SMILE, formPartSentenceList, isPreview);
        if (!isPreview) {
            // Matches @ plus one or more characters from the allowed_characters_regex resource,
            // only when bounded by whitespace or the text's ends; the lookarounds keep the spaces
            // out of the match.
            Pattern channelPattern = Pattern.compile("(?<=\\s|^)@[" + LordedexMeMainApplication.getContext().getString(R.string.allowed_characters_regex) + "]+(?=\\s|$)");
            regularCheck(channelPattern, LINK_CHANNEL, formPartSentenceList, isPreview);


            Pattern httpLinkPattern = Pattern.compile("(https?://|www\\.).+?(?:\\s|$)");
            regularCheck(httpLinkPattern, LINK_URL, formPartSentenceList, isPreview);

            // One alternation of country then generic suffixes for the bare-domain pattern.
            String cod = TextUtils.join("|", countriesCods) + "|" + TextUtils.join("|", companiesCods);
            // Needs a word character, optional URL characters, one listed suffix, then a dot or
            // word boundary and an optional path starting with '.' or '/'.
            Pattern withoutHttpLinkPattern = Pattern.compile("\\w([\\w-._~:/?#\\[\\]@!$&'()*+,;=%]+)?(" + cod + ")(\\.|\\b)([./][\\w-._~:/?#\\[\\]@!$&'()*+,;=%]+|\\b)");
            regularCheck(withoutHttpLinkPattern, LINK_URL, formPartSentenceList, isPreview);

            // Runs after the URL passes, so it can split a part already tagged LINK_URL and retag
            // the matched piece as a channel link.
            Pattern pinnLink = Pattern.compile("www\\.pinn\\.ch/.+?\\b");
            regularCheck(pinnLink, LINK_CHANNEL, formPartSentenceList, isPreview);
        }
    }

    @Override
    protected ResultMessageWithLink formatting(List<FormPartSentenceWithSmile> formPartSentenceList, SpannableString message, boolean isPreview) {
        String linkUrl = null;
        // In preview no spans are set and linkUrl stays null.
        if (!isPreview) {
            for (FormPartSentenceWithSmile part : formPartSentenceList) {
                int start = part.getStart();
                // getStart was set by getSuperMessage to the part's offset in message, so
                // start..end covers exactly this part's text.
                int end = part.getStart() + part.getPart().length();
                switch (part.getTag()) {
                    case BOLD:
                        message.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case ITALIC:
                        message.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case CROSSED:
                        message.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case LINK_URL:
                        // Keep the last non-blank link; links containing '@' reset it
                        if (!part.getPart().trim().isEmpty()) {
                            linkUrl = part.getPart();
                            if (linkUrl.contains("@")) {
                                linkUrl = null;
                            }
                        }
                        break;
                    case LINK_CHANNEL:
                        message.setSpan(new LinkChannelClickableSpan(part.getPart(), conversationView), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case SMILE:
                        // Any exception while building the image span is dropped, leaving the
                        // emoji text without an image.
                        try {
                            Integer id = part.getDrawableId();
                            if (id != null) {
                                message.setSpan(new VerticalImageSpan(LordedexMeMainApplication.getContext(), id), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        }
        return new ResultMessageWithLink(message, linkUrl);
    }

    @Override
    protected FormPartSentenceWithSmile getCutFormPartSentence(String text, int start, int end, String tag, boolean isPreview) {
        switch (tag) {
            case BOLD:
                // Drops two characters from each end of the match, e.g. a match at 3..10 keeps the
                // text at 5..8.
                return new FormPartSentenceWithSmile(text.substring(start + 2, end - 2), tag);
            case ITALIC:
                return new FormPartSentenceWithSmile(text.substring(start + 2, end - 2), tag);
            case CROSSED:
                return new FormPartSentenceWithSmile(text.substring(start + 2, end - 2), tag);
            case SMILE:
                // Unknown codes become one space; known ones become the emoji's characters, a
                // surrogate pair of length two for code points above U+FFFF. The drawable id,
                // possibly null, is looked up separately for formatting.
                String part = text.substring(start, end);
                SmileItemList list = new SmileItemList();
                Integer unicodeValue = list.smileHashMap.get(part);
                String emoji = unicodeValue == null ? " " : new String(Character.toChars(unicodeValue));
                Integer id = list.getItemDrawableIdByDescription(text.substring(start, end));
                return new FormPartSentenceWithSmile(emoji, tag, id);
            default:
                // Channel and URL matches keep their text unchanged.
                return new FormPartSentenceWithSmile(text.substring(start, end), tag);
        }
    }

    @Override
    protected ResultMessageWithLink previewLinkify(TextView textView, ResultMessageWithLink resultMessageWithLink) {

        return super.previewLinkify(textView, resultMessageWithLink);
    }

    @Override
    protected ResultMessageWithLink notPreviewLinkify(TextView textView, ResultMessageWithLink resultMessageWithLink) {
        if (textView != null) {
            SmileHelper.addedSmile(textView, resultMessageWithLink.getMessage());
            // Linkify works on the TextView's current text after SmileHelper has run and adds web
            // URL spans; LinkMovementMethod is what lets clickable spans respond to taps.
            Linkify.addLinks(textView, Linkify.WEB_URLS);
            LinkMovementMethod linkMovementMethod = (LinkMovementMethod) LinkMovementMethod.getInstance();
            textView.setMovementMethod(linkMovementMethod);
        }
        // With a null TextView the result is returned without touching any view.
        return resultMessageWithLink;
    }
}
