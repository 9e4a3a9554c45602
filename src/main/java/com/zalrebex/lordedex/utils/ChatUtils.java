/*
 * Turns emoticon text in chat messages into smiley images. One case-insensitive regex, built from
 * the escaped alternation in emoji1, finds the matches; each match is lower-cased and looked up in
 * emojis1 to get its image markup. The String path splices that markup into a copy of the text.
 * The Spannable path keeps the text and lays a centred image span over each match, loading the
 * drawable through Html.fromHtml and SmileGetterItem. The map and the pattern are filled in static
 * initialisers when the class loads, so both are ready before any method runs.
 */
package com.zalrebex.lordedex.utils;

import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.zalrebex.lordedex.extended.CenteredImageSpan;
import com.zalrebex.lordedex.items.SmileGetterItem;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatUtils {
    /**
     * Compiled once from emoji1 in the static block below and shared by both parseEmojisResult
     * overloads.
     */
    public static Pattern emojiPattern1;
    
    // Maps each emoticon text (lower case) to the html markup of its smiley image.
    static Map<String, String> emojis1 = new HashMap<String, String>();
    static {
        emojis1.put("(!)",          "<img src=\"wow_smile\"\\>");
        emojis1.put("(devil)",      "<img src=\"devil_smile\"\\>");
        emojis1.put("(shit)",       "<img src=\"shit_smile\"\\>");
        emojis1.put("(bug)",        "<img src=\"bug_smile\"\\>");
        emojis1.put("(alien)",      "<img src=\"alien2_smile\"\\>");
        emojis1.put("(cards)",      "<img src=\"card_smile\"\\>");
        emojis1.put("(bike)",       "<img src=\"bike_smile\"\\>");
        emojis1.put("(car)",        "<img src=\"car_smile\"\\>");
        emojis1.put("(van)",        "<img src=\"car2_smile\"\\>");
        emojis1.put("(cocktail)",   "<img src=\"martini_smile\"\\>");
        emojis1.put("(ice_cream)",  "<img src=\"ice_cream_smile\"\\>");
        emojis1.put("(wine)",       "<img src=\"wine_smile\"\\>");
        emojis1.put("(rainbow)",    "<img src=\"rainbow_smile\"\\>");
        emojis1.put("(earth)",      "<img src=\"eart_smile\"\\>");
        emojis1.put("(cloudy)",     "<img src=\"sun_cloud_smile\"\\>");
        emojis1.put("(sunny)",      "<img src=\"sun_smile\"\\>");
        emojis1.put("(cactus)",     "<img src=\"cactus_smile\"\\>");
        emojis1.put("(palma)",      "<img src=\"beach_smile\"\\>");
        emojis1.put("(grleaf)",     "<img src=\"plant_smile\"\\>");
        emojis1.put("(leaf)",       "<img src=\"plant2_smile\"\\>");
        emojis1.put("(flower)",     "<img src=\"flower_smile\"\\>");
        emojis1.put("(rose)",       "<img src=\"rouse_smile\"\\>");
        emojis1.put("(pizza)",      "<img src=\"pizza_smile\"\\>");
        emojis1.put("(cherry)",     "<img src=\"chery_smile\"\\>");
        emojis1.put("(apple)",      "<img src=\"apple_smile\"\\>");
        emojis1.put("(gralien)",    "<img src=\"alien_smile\"\\>");
        emojis1.put("(ball)",       "<img src=\"ball_smile\"\\>");
        emojis1.put("(dog)",        "<img src=\"dog_smile\"\\>");
        emojis1.put("(cat)",        "<img src=\"cat_smile\"\\>");
        emojis1.put("(nolisten)",   "<img src=\"monkey_smile\"\\>");
        emojis1.put("(notell)",     "<img src=\"monkey2_smile\"\\>");
        emojis1.put("(nosee)",      "<img src=\"monkey3_smile\"\\>");
        emojis1.put("(together)",   "<img src=\"togeder_smile\"\\>");
        emojis1.put("(family)",     "<img src=\"famely_smile\"\\>");
        emojis1.put("(beer)",       "<img src=\"bear_smile\"\\>");
        emojis1.put("(music)",      "<img src=\"music_smile\"\\>");
        emojis1.put("(snail)",      "<img src=\"snail_smile\"\\>");
        emojis1.put("(ham)",        "<img src=\"hamburger_smile\"\\>");
        emojis1.put("(ox)",         "<img src=\"stop_smile\"\\>");
        emojis1.put("(rein)",       "<img src=\"rain_smile\"\\>");
        emojis1.put("(lamp)",       "<img src=\"lamp_smile\"\\>");
        emojis1.put("(leter)",      "<img src=\"mail_smile\"\\>");
        emojis1.put("(coffee)",     "<img src=\"cup_smile\"\\>");
        emojis1.put("(phone)",      "<img src=\"mobile_smile\"\\>");
        emojis1.put("(lips)",       "<img src=\"kiss2_smile\"\\>");
        emojis1.put("(bheart)",     "<img src=\"broken_heart_smile\"\\>");
        emojis1.put("(heart)",      "<img src=\"heart_smile\"\\>");
        emojis1.put("(power)",      "<img src=\"hand_power_smile\"\\>");
        emojis1.put("(v)",          "<img src=\"hand_victory_smile\"\\>");
        emojis1.put("(stop)",       "<img src=\"hand_stop_smile\"\\>");
        emojis1.put("(ok)",         "<img src=\"hand_ok_smile\"\\>");
        emojis1.put("(handshake)",  "<img src=\"hand_deal_smile\"\\>");
        emojis1.put("(like)",       "<img src=\"hand_like_smile\"\\>");
        emojis1.put("(dislike)",    "<img src=\"hand_dislike_smile\"\\>");
        emojis1.put("(ghost)",      "<img src=\"ghost_smile\"\\>");
        emojis1.put("(cold)",       "<img src=\"frozen_smile\"\\>");
        emojis1.put("(angry_blue)", "<img src=\"angree_blue_smile\"\\>");
        emojis1.put("(boom)",       "<img src=\"boom_smile\"\\>");
        emojis1.put("(angry_sik)",  "<img src=\"angre_sik_smile\"\\>");
        emojis1.put("(puke)",       "<img src=\"puke_smile\"\\>");
        emojis1.put("(ninja)",      "<img src=\"ninja_smile\"\\>");
        emojis1.put("(angry)",      "<img src=\"angree_smile\"\\>");
        emojis1.put("(stareye)",    "<img src=\"stareye_smile\"\\>");
        emojis1.put("(clown)",      "<img src=\"clawn_smile\"\\>");
        emojis1.put("(wow)",        "<img src=\"bigeye_smile\"\\>");
        emojis1.put("(headset)",    "<img src=\"intro_smile\"\\>");
        emojis1.put("(kissed)",     "<img src=\"bliss_smile\"\\>");
        emojis1.put("(hypnos)",     "<img src=\"dizziness_smile\"\\>");
        emojis1.put("(nerd)",       "<img src=\"smart_smile\"\\>");
        emojis1.put("(sweat)",      "<img src=\"sweat_smile\"\\>");
        emojis1.put("(sweat)",      "<img src=\"sweat_smile\"\\>");
        emojis1.put("(chrp)",       "<img src=\"hendtrail_smile\"\\>");
        emojis1.put("(sing)",       "<img src=\"whistle_smile\"\\>");
        emojis1.put("(yawn)",       "<img src=\"yawn_smile\"\\>");
        emojis1.put("(kiss)",       "<img src=\"kiss_smile\"\\>");
        emojis1.put("(zzz)",        "<img src=\"sleep_smile\"\\>");
        emojis1.put("(scream)",     "<img src=\"fear_smile\"\\>");
        emojis1.put("(evil)",       "<img src=\"evil_smile\"\\>");
        emojis1.put("(hmm)",        "<img src=\"wondering_smile\"\\>");
        emojis1.put("(toosad)",     "<img src=\"sob_smile\"\\>");
        emojis1.put("(sad)",        "<img src=\"dull_smile\"\\>");
        emojis1.put("(dp)",         "<img src=\"wink2_smile\"\\>");
        emojis1.put("(rolf)",       "<img src=\"happytear_smile\"\\>");
        emojis1.put("(rofi)",       "<img src=\"happytear_smile\"\\>");
        emojis1.put("(smile)",      "<img src=\"hahaha_smile\"\\>");
        emojis1.put("|D",           "<img src=\"hehe_smile\"\\>");
        emojis1.put(";|(",          "<img src=\"underblack_smile\"\\>");
        emojis1.put("<?",           "<img src=\"question_smile\"\\>");
        emojis1.put("o)",           "<img src=\"angel_smile\"\\>");
        emojis1.put("|d",           "<img src=\"hehe_smile\"\\>");
        emojis1.put("<3",           "<img src=\"inlove_smile\"\\>");
        emojis1.put("$)",           "<img src=\"money_smile\"\\>");
        emojis1.put("b|",           "<img src=\"cool_smile\"\\>");
        emojis1.put(";|)",          "<img src=\"happy_smile\"\\>");
        emojis1.put(";)",           "<img src=\"wink_smile\"\\>");
        emojis1.put(";p",           "<img src=\"cheky_wink_smile\"\\>");
        emojis1.put(";(",           "<img src=\"hmm_smile\"\\>");
        emojis1.put(":p",           "<img src=\"cheeky_smile\"\\>");
        emojis1.put(":d",           "<img src=\"laugh_smile\"\\>");
        emojis1.put(":x",           "<img src=\"cant_talk_smile\"\\>");
        emojis1.put(":o",           "<img src=\"surprised_smile\"\\>");
        emojis1.put(":)",           "<img src=\"smile_smile\"\\>");
        emojis1.put(":$",           "<img src=\"shy_smile\"\\>");
        emojis1.put(":(",           "<img src=\"sad_smile\"\\>");
        emojis1.put(":s",           "<img src=\"worried_smile\"\\>");
        emojis1.put(":'(",          "<img src=\"cry_smile\"\\>");
        emojis1.put(":|",          "<img src=\"speechless_smile\"\\>");
    }
    
    /**
     * Rewrites the conversation's message text in place with image markup and returns the same
     * object. A null conversation, null messages or null text passes through untouched.
     */
    public static LordedexMeConversation parseEmojiForConv(LordedexMeConversation conv) {
        if (conv != null && conv.getLordedexMeMessages() != null && conv.getLordedexMeMessages().getMsg() != null) {
            conv.getLordedexMeMessages().setMsg(parseEmojis(conv.getLordedexMeMessages().getMsg()));
        }
        return conv;
    }

    /**
     * Escaped regex alternatives, one per emoticon. This list and the emojis1 keys must stay in
     * step: a text matched here but with no map entry, such as the freeminutes token, is found and
     * counted but left as it is.
     */
    private static String emoji1 =
            "\\(!\\)|"+
            "\\(devil\\)|"+
            "\\(shit\\)|"+
            "\\(bug\\)|"+
            "\\(alien\\)|"+
            "\\(cards\\)|"+
            "\\(bike\\)|"+
            "\\(car\\)|"+
            "\\(van\\)|"+
            "\\(cocktail\\)|"+
            "\\(ice_cream\\)|"+
            "\\(wine\\)|"+
            "\\(rainbow\\)|"+
            "\\(earth\\)|"+
            "\\(cloudy\\)|"+
            "\\(sunny\\)|"+
            "\\(cactus\\)|"+
            "\\(palma\\)|"+
            "\\(grleaf\\)|"+
            "\\(leaf\\)|"+
            "\\(flower\\)|"+
            "\\(rose\\)|"+
            "\\(pizza\\)|"+
            "\\(cherry\\)|"+
            "\\(apple\\)|"+
            "\\(gralien\\)|"+
            "\\(ball\\)|"+
            "\\(dog\\)|"+
            "\\(cat\\)|"+
            "\\(nolisten\\)|"+
            "\\(notell\\)|"+
            "\\(nosee\\)|"+
            "\\(together\\)|"+
            "\\(family\\)|"+
            "\\(beer\\)|"+
            "\\(music\\)|"+
            "\\(snail\\)|"+
            "\\(ham\\)|"+
            "\\(ox\\)|"+
            "\\(rein\\)|"+
            "\\(lamp\\)|"+
            "\\(leter\\)|"+
            "\\(coffee\\)|"+
            "\\(phone\\)|"+
            "\\(lips\\)|"+
            "\\(bheart\\)|"+
            "\\(heart\\)|"+
            "\\(power\\)|"+
            "\\(v\\)|"+
            "\\(stop\\)|"+
            "\\(ok\\)|"+
            "\\(handshake\\)|"+
            "\\(like\\)|"+
            "\\(dislike\\)|"+
            "\\(ghost\\)|"+
            "\\(cold\\)|"+
            "\\(angry_blue\\)|"+
            "\\(boom\\)|"+
            "\\(angry_sik\\)|"+
            "\\(puke\\)|"+
            "\\(ninja\\)|"+
            "\\(angry\\)|"+
            "\\(stareye\\)|"+
            "\\(clown\\)|"+
            "\\(wow\\)|"+
            "\\(headset\\)|"+
            "\\(kissed\\)|"+
            "\\(hypnos\\)|"+
            "\\(nerd\\)|"+
            "\\(sweat\\)|"+
            "\\(sweat\\)|"+
            "\\(chrp\\)|"+
            "\\(sing\\)|"+
            "\\(yawn\\)|"+
            "\\(kiss\\)|"+
            "\\(zzz\\)|"+
            "\\(scream\\)|"+
            "\\(evil\\)|"+
            "\\(hmm\\)|"+
            "\\(toosad\\)|"+
            "\\(sad\\)|"+
            "\\(dp\\)|"+
            "\\(rolf\\)|"+
            "\\(rofi\\)|"+
            "\\(smile\\)|"+
            "\\|D|"+
            ";\\|\\(|"+
            "\\<\\?|"+
            "o\\)|"+
            "\\|d|"+
            "\\<3|"+
            "\\$\\)|"+
            "B\\||"+
            "b\\||"+
            ";\\|\\)|"+
            ";\\)|"+
            ";p|"+
            ";\\(|"+
            "\\#\\[freeminutes\\]\\*|"+
            ":p|"+
            ":d|"+
            ":x|"+
            ":o|"+
            ":\\)|"+
            ":\\$|"+
            ":\\(|"+
            ":s|"+
            ":'\\(|"+
            ":\\|";
    
    static {
        // CASE_INSENSITIVE lets ":D", "B|" or "(Heart)" match. The lookups lower-case each match,
        // so they still reach the lower-case keys.
        emojiPattern1 = Pattern.compile(
                "((" + emoji1 + "))",
                Pattern.CASE_INSENSITIVE);
    }

    /**
     * Returns the rewritten text when at least one match was found, otherwise the original
     * message, so null stays null.
     */
    public static String parseEmojis(String message) {
        StringBuilder sBuilder = new StringBuilder();
        return parseEmojisResult(message, sBuilder) ? sBuilder.toString() : message; 
    }
    
    /**
     * Appends the message to sBuilder with each known emoticon replaced by its img markup, and
     * returns whether any pattern match was found. For example, "hi :D" gives a match ":D" at
     * 3..5, which is looked up as ":d" and replaced with the laugh_smile markup.
     */
    public static boolean parseEmojisResult(String message,StringBuilder sBuilder ) {
        
        // Each timing log below reports milliseconds elapsed since this point, so the values add
        // up as the method runs.
        long time1 = System.currentTimeMillis();
        List<MySimpleMatch> lstMatch = new ArrayList<MySimpleMatch>();
        // A null message is treated as empty, so nothing matches, nothing but "" is appended and
        // false is returned.
        if(message == null) {
        	message = "";
        }
        boolean isParse = false;
        // Edits go into this copy while the matcher keeps scanning the untouched message, so the
        // recorded offsets refer to the original text.
        StringBuffer tempStr = new StringBuffer(message);
        
        //Find all emoticon matches in the message.
            Matcher matcher = emojiPattern1.matcher(message);
            long time2 = System.currentTimeMillis();
            long startDif = time2-time1;
            LordedexMeLog.chatUtils("CHAT UTILS","smile load nanos first new buffers delta = "+startDif);
            while (matcher.find()) {
            	String tttt=matcher.group();
            	if (tttt !=null && !tttt.isEmpty()) {
                    // Matcher.start is inclusive and end is exclusive, which are the bounds
                    // StringBuffer.replace expects.
                    MySimpleMatch ri = new MySimpleMatch(matcher.start(),matcher.end(),tttt);
            		lstMatch.add(ri);
                    isParse = true;
            	}
            }
            long time3 = System.currentTimeMillis();
            long startDif2 = time3-time1;
            LordedexMeLog.chatUtils("CHAT UTILS","smile load nanos first while delta = "+startDif2);
            // Replace from the end so earlier match offsets stay valid.
            for (int i = lstMatch.size() - 1; i >= 0; i--) {
            	MySimpleMatch ri = lstMatch.get(i);
            	// Locale.ROOT keeps lower-casing independent of the device language, so keys such
            	// as ":d" are found under any locale.
            	String replaceTo = emojis1.get(ri.match.toLowerCase(Locale.ROOT));
            	// With no map entry the match stays as plain text, but isParse is already true for
            	// it.
            	if (replaceTo !=null) {
            		tempStr.replace(ri.start, ri.end, replaceTo);
            	}
            }
            long time4 = System.currentTimeMillis();
            long startDif4 = time4-time1;
            LordedexMeLog.chatUtils("CHAT UTILS","smile load nanos first replace delta = "+startDif4);
        // The text is appended even when nothing was replaced, so the caller's builder always
        // receives the message.
        sBuilder.append(tempStr);
        long time5 = System.currentTimeMillis();
        long startDif3 = time5-time1;
        LordedexMeLog.chatUtils("CHAT UTILS","smile load nanos second delta = "+startDif3);

        return isParse;
    }
    
    /**
     * Span variant: the message text is kept and each known emoticon gets an image span over its
     * characters. The result is true when any pattern match was found. The span offsets are
     * measured from the start of message, so they line up only if sBuilder is empty on entry.
     */
    public static boolean parseEmojisResult(String message,SpannableStringBuilder sBuilder, Resources res) {
        
        long time1 = System.currentTimeMillis();
        List<MySimpleMatch> lstMatch = new ArrayList<MySimpleMatch>();
        boolean isParse = false;
        sBuilder.append(message);
        
        //Find all emoticon matches in the message.
            Matcher matcher = emojiPattern1.matcher(message);
            long time2 = System.currentTimeMillis();
            long startDif = time2-time1;
            LordedexMeLog.chatUtils("CHAT UTILS","smile load nanos first new buffers delta = "+startDif);
            while (matcher.find()) {
                String tttt=matcher.group();
                if (tttt !=null && !tttt.isEmpty()) {
                    MySimpleMatch ri = new MySimpleMatch(matcher.start(),matcher.end(),tttt);
                    lstMatch.add(ri);
                    isParse = true;
                }
            }
            long time3 = System.currentTimeMillis();
            long startDif2 = time3-time1;
            LordedexMeLog.chatUtils("CHAT UTILS","smile load nanos first while delta = "+startDif2);
            for (int i = lstMatch.size() - 1; i >= 0; i--) {
                MySimpleMatch ri = lstMatch.get(i);
                String replaceTo = emojis1.get(ri.match.toLowerCase(Locale.ROOT));
                if (replaceTo !=null) {
                    // SmileGetterItem serves as the Html image getter and turns the img src name
                    // into a drawable inside an ImageSpan. Only that drawable is kept.
                    Spanned a = Html.fromHtml(replaceTo, new SmileGetterItem(res, false), null);
                    ImageSpan[] imgSpans1 = a.getSpans(0, replaceTo.length(), ImageSpan.class);
                    // If the getter produced no ImageSpan, this match stays as plain text.
                    if(imgSpans1.length > 0) {
                        // The emoticon text is passed along with the drawable, and the characters
                        // remain in the builder under the image.
                        CenteredImageSpan imgSpan = new CenteredImageSpan(imgSpans1[0].getDrawable(), ri.match);
                        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the emoticon
                        // out of the image span.
                        sBuilder.setSpan(imgSpan, ri.start, ri.end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                }
            }
            long time4 = System.currentTimeMillis();
            long startDif4 = time4-time1;
            LordedexMeLog.chatUtils("CHAT UTILS","smile load nanos first replace delta = "+startDif4);
        
        long time5 = System.currentTimeMillis();
        long startDif3 = time5-time1;
        LordedexMeLog.chatUtils("CHAT UTILS","smile load nanos second delta = "+startDif3);

        return isParse;
    }
    
    
    /**
     * One regex hit: its start (inclusive) and end (exclusive) offsets in the original message and
     * the text exactly as matched, before lower-casing.
     */
    public static class MySimpleMatch {
    	int start;
    	int end;
    	String match;
    	public MySimpleMatch (int start, int end, String match) {
    		this.start = start;
    		this.end = end;
    		this.match = match;
    	}
    }
    
    /**
     * Reports true when the field's current text carries at least one ImageSpan anywhere, as the
     * span-based parser puts there.
     */
    public static boolean hasSmile(EditText tempView) {
        SpannableString spanStr = new SpannableString(tempView.getText());
        boolean returnValue = false;
        int end = spanStr.length();
        ImageSpan[] img = spanStr.getSpans(0, end, ImageSpan.class);

        if (img.length > 0) {
            returnValue = true;
        }
        return returnValue;
    }
    
    /**
     * Returns its argument unchanged, including null.
     */
    public static String parseToEmoDesc(String emoji) {
        String txt = emoji;
        return txt;
    }
   
}
