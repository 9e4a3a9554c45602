/*
 * Holds a fixed catalogue of text shortcodes for chat emoticons and resolves them to drawable
 * resources. Two parallel arrays do the work: index i of the drawable-ID array and index i of the
 * shortcode array describe the same entry. getItem, getSize and the case-insensitive lookup
 * therefore all depend on both arrays keeping the same length and order. A separate map keys the
 * same shortcodes to integer values for exact, case-sensitive lookups.
 */
package com.zalrebex.lordedex.utils;

import androidx.core.util.Pair;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.ChatItem;

import java.util.ArrayList;
import java.util.HashMap;

public class SmileItemList {
	public static final String TAG = SmileItemList.class.getCanonicalName();
    /**
     * Built by an instance initializer inside an anonymous HashMap subclass, so each SmileItemList
     * gets its own mutable map with one entry per put below. Lookups here are exact and
     * case-sensitive, unlike getItemDrawableIdByDescription. Some values repeat across keys: ";P"
     * and ":S" share one number, and "(HMM)" and "(BOOM)" share another. The map therefore cannot
     * be inverted to a single shortcode.
     */
    public HashMap<String, Integer> smileHashMap = new HashMap<String, Integer>() {
        {
            put(":)", 0x1f600);
            put(";|)", 0x1f603);
            put(";)", 0x1f609);
            put(":$", 0x1f60a);
            put("|D", 0x1f604);
            put("(ROFI)", 0x1F602);
            put("(SMILE)", 0x1F638);
            put(":P", 0x1F60B);
            put(";P", 0x1F616);
            put("(DP)", 0x1F61D);
            put(":(", 0x1F61E);
            put(";(", 0x1F611);
            put("(SAD)", 0x1F62B);
            put(":S", 0x1F616);
            put("(TOOSAD)", 0x1F62C);
            put(";|(", 0x1F62F);
            put("(HMM)", 0x1F612);
            put(":'(", 0x1F62D);
            put("(EVIL)", 0x1F608);
            put(":O", 0x1F631);
            put("(YAWN)", 0x1F632);
            put("(SCREAM)", 0x1F62A);
            put(":|", 0x1F627);
            put("(ZZZ)", 0x1F634);
            put("(KISS)", 0x1F63B);
            put("<3", 0x1F60D);
            put(":X", 0x1F637);
            put("(SING)", 0x1F617);
            put("O)", 0x1F607);
            put("$)", 0x1F4B0);
            put("(CHRP)", 0x1F627);
            put("(SWEAT)", 0x1F630);
            put("(NERD)", 0x1F393);
            put("(HYPNOS)", 0x1F632);
            put(":D", 0x1F601);
            put("(KISSED)", 0x1F61A);
            put("(HEADSET)", 0x1F620);
            put("(WOW)", 0x1F60A);
            put("B|", 0x1F60E);
            put("(CLOWN)", 0x1F61C);
            put("(STAREYE)", 0x1F60F);
            put("(ANGRY)", 0x1F621);
            put("(NINJA)", 0x1F385);
            put("(PUKE)", 0x1F633);
            put("(ANGRY_SIK)", 0x1F624);
            put("(DEVIL)", 0x1F479);
            put("(BOOM)", 0x1F612);
            put("(ANGRY_BLUE)", 0x1F629);
            put("(COLD)", 0x2744);
            put("(GHOST)", 0x1f618);
            put("(LIKE)", 0x1f44d);
            put("(DISLIKE)", 0x1f44e);
            put("(HANDSHAKE)", 0x270A);
            put("(OK)", 0x1f44c);
            put("(STOP)", 0x270B);
            put("(V)", 0x270c);
            put("(POWER)", 0x1f4aa);
            put("(HEART)", 0x2764);
            put("(BHEART)", 0x1f494);
            put("(!)", 0x2757);
            put("<?", 0x2753);
            put("(LIPS)", 0x1f444);
            put("(PHONE)", 0x1f4f1);
            put("(COFFEE)", 0x2615);
            put("(LETER)", 0x2709);
            put("(LAMP)", 0x1f4a1);
            put("(REIN)", 0x2614);
            put("(OX)", 0x1f6ab);
            put("(HAM)", 0x1f354);
            put("(SNAIL)", 0x1f40c);
            put("(MUSIC)", 0x1f3b5);
            put("(BEER)", 0x1f37a);
            put("(FAMILY)", 0x1f46a);
            put("(TOGETHER)", 0x1f491);
            put("(NOSEE)", 0x1f648);
            put("(NOTELL)", 0x1f64a);
            put("(NOLISTEN)", 0x1f649);
            put("(CAT)", 0x1f431);
            put("(DOG)", 0x1f436);
            put("(BALL)", 0x26BD);
            put("(GRALIEN)", 0x1f47d);
            put("(APPLE)", 0x1F34E);
            put("(CHERRY)", 0x1F352);
            put("(PIZZA)", 0x1F355);
            put("(ROSE)", 0x1F339);
            put("(FLOWER)", 0x1F33A);
            put("(LEAF)", 0x1F341);
            put("(GRLEAF)", 0x1F340);
            put("(PALMA)", 0x1F305);
            put("(CACTUS)", 0x1F335);
            put("(SUNNY)", 0x2600);
            put("(CLOUDY)", 0x26C5);
            put("(EARTH)", 0x1F30F);
            put("(RAINBOW)", 0x1F308);
            put("(WINE)", 0x1F377);
            put("(COCKTAIL)", 0x1F378);
            put("(ICE_CREAM)", 0x1F366);
            put("(VAN)", 0x1F699);
            put("(CAR)", 0x1F697);
            put("(BIKE)", 0x1F6B2);
            put("(CARDS)", 0x1F0CF);
            put("(ALIEN)", 0x1F47B);
            put("(BUG)", 0x1F41E);
            put("(SHIT)", 0x1F4A9);
        }
    };
    private ArrayList<ChatItem> chatItems;
    /**
     * Drawable resource IDs in display order, where entry i belongs with mDescriptions[i]. Both
     * arrays hold 104 entries, which is why getSize can read this array's length and still index
     * mDescriptions safely. Adding or removing an emoticon means editing both arrays at the same
     * index.
     */
    private Integer mThumbIds[] = {R.drawable.smile_smile, R.drawable.happy_smile, R.drawable.wink_smile, R.drawable.shy_smile, R.drawable.hehe_smile,
            R.drawable.happytear_smile, R.drawable.hahaha_smile, R.drawable.cheeky_smile, R.drawable.cheky_wink_smile, R.drawable.wink2_smile,
            R.drawable.sad_smile, R.drawable.hmm_smile, R.drawable.dull_smile, R.drawable.worried_smile, R.drawable.sob_smile, R.drawable.underblack_smile,
            R.drawable.wondering_smile, R.drawable.cry_smile, R.drawable.evil_smile, R.drawable.surprised_smile, R.drawable.yawn_smile,
            R.drawable.fear_smile, R.drawable.speechless_smile, R.drawable.sleep_smile, R.drawable.kiss_smile, R.drawable.inlove_smile,
            R.drawable.cant_talk_smile, R.drawable.whistle_smile, R.drawable.angel_smile, R.drawable.money_smile, R.drawable.hendtrail_smile,
            R.drawable.sweat_smile, R.drawable.smart_smile, R.drawable.dizziness_smile, R.drawable.laugh_smile, R.drawable.bliss_smile,
            R.drawable.intro_smile, R.drawable.bigeye_smile, R.drawable.cool_smile, R.drawable.clawn_smile, R.drawable.stareye_smile,
            R.drawable.angree_smile, R.drawable.ninja_smile, R.drawable.puke_smile, R.drawable.angre_sik_smile, R.drawable.devil_smile,
            R.drawable.boom_smile, R.drawable.angree_blue_smile, R.drawable.frozen_smile, R.drawable.ghost_smile, R.drawable.hand_like_smile,
            R.drawable.hand_dislike_smile, R.drawable.hand_deal_smile, R.drawable.hand_ok_smile, R.drawable.hand_stop_smile, R.drawable.hand_victory_smile,
            R.drawable.hand_power_smile, R.drawable.heart_smile, R.drawable.broken_heart_smile, R.drawable.wow_smile, R.drawable.question_smile,
            R.drawable.kiss2_smile, R.drawable.mobile_smile, R.drawable.cup_smile, R.drawable.mail_smile, R.drawable.lamp_smile,
            R.drawable.rain_smile, R.drawable.stop_smile, R.drawable.hamburger_smile, R.drawable.snail_smile, R.drawable.music_smile,
            R.drawable.bear_smile, R.drawable.famely_smile, R.drawable.togeder_smile, R.drawable.monkey3_smile, R.drawable.monkey2_smile,
            R.drawable.monkey_smile, R.drawable.cat_smile, R.drawable.dog_smile, R.drawable.ball_smile, R.drawable.alien_smile,
            R.drawable.apple_smile, R.drawable.chery_smile, R.drawable.pizza_smile, R.drawable.rouse_smile, R.drawable.flower_smile,
            R.drawable.plant2_smile, R.drawable.plant_smile, R.drawable.beach_smile, R.drawable.cactus_smile, R.drawable.sun_smile,
            R.drawable.sun_cloud_smile, R.drawable.eart_smile, R.drawable.rainbow_smile, R.drawable.wine_smile, R.drawable.martini_smile,
            R.drawable.ice_cream_smile, R.drawable.car2_smile, R.drawable.car_smile, R.drawable.bike_smile, R.drawable.card_smile,
            R.drawable.alien2_smile, R.drawable.bug_smile, R.drawable.shit_smile
    };

    /**
     * Shortcodes parallel to mThumbIds. The same strings, in the same order, are the keys of
     * smileHashMap, so a new shortcode has to be added in all three places.
     */
    private String[] mDescriptions = {":)", ";|)", ";)", ":$", "|D", "(ROFI)", "(SMILE)", ":P", ";P", "(DP)", ":(", ";(", "(SAD)", ":S", "(TOOSAD)", ";|(", "(HMM)",
            ":'(", "(EVIL)", ":O", "(YAWN)", "(SCREAM)", ":|", "(ZZZ)", "(KISS)", "<3", ":X", "(SING)", "O)", "$)", "(CHRP)", "(SWEAT)", "(NERD)", "(HYPNOS)", ":D", "(KISSED)",
            "(HEADSET)", "(WOW)", "B|", "(CLOWN)", "(STAREYE)", "(ANGRY)", "(NINJA)", "(PUKE)", "(ANGRY_SIK)", "(DEVIL)", "(BOOM)", "(ANGRY_BLUE)", "(COLD)", "(GHOST)", "(LIKE)",
            "(DISLIKE)", "(HANDSHAKE)", "(OK)", "(STOP)", "(V)", "(POWER)", "(HEART)", "(BHEART)", "(!)", "<?", "(LIPS)", "(PHONE)", "(COFFEE)", "(LETER)",
            "(LAMP)", "(REIN)", "(OX)", "(HAM)", "(SNAIL)", "(MUSIC)", "(BEER)", "(FAMILY)", "(TOGETHER)", "(NOSEE)", "(NOTELL)", "(NOLISTEN)", "(CAT)", "(DOG)",
            "(BALL)", "(GRALIEN)", "(APPLE)", "(CHERRY)", "(PIZZA)", "(ROSE)", "(FLOWER)", "(LEAF)", "(GRLEAF)", "(PALMA)", "(CACTUS)", "(SUNNY)", "(CLOUDY)",
            "(EARTH)", "(RAINBOW)", "(WINE)", "(COCKTAIL)", "(ICE_CREAM)", "(VAN)", "(CAR)", "(BIKE)", "(CARDS)", "(ALIEN)", "(BUG)", "(SHIT)"};

    /**
     * Pairs the drawable ID and the shortcode at one index; for example, position 0 gives
     * (R.drawable.smile_smile, ":)"). Valid positions run from 0 to getSize() - 1, and anything
     * outside that range throws ArrayIndexOutOfBoundsException instead of returning null.
     */
    public Pair<Integer, String> getItem(int position) {
        return new Pair<>(mThumbIds[position], mDescriptions[position]);
    }

    public ArrayList<ChatItem> getItems() {
        return chatItems;
    }

    /**
     * Reads mThumbIds only because both parallel arrays have the same length.
     */
    public int getSize() {
        return mThumbIds.length;
    }

    /**
     * Lowercases both sides and scans linearly, so matching ignores case. For example, "(cat)"
     * matches "(CAT)" at index 77 and returns mThumbIds[77], R.drawable.cat_smile. The first match
     * wins, and each call is O(n) over all 104 entries. Returns null when nothing matches, so a
     * caller that unboxes to int must check first. A null description throws NullPointerException
     * at toLowerCase.
     */
    public Integer getItemDrawableIdByDescription(String description) {
        for (int i = 0; i < mDescriptions.length; i++) {
            if (mDescriptions[i].toLowerCase().equals(description.toLowerCase())) {
                return mThumbIds[i];
            }
        }
        return null;
    }
}
