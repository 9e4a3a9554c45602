/*
 * Holds one mute setting for a number or a conversation and converts it to and from a database row
 * using the mute_* column names. The factory methods take a conversation's JID or a number's full
 * number, reduce it to a digit string without plus through LordedexMeEngineUtils, and pass it to
 * createMuteByStrId. That method fills in the type, the start time, and the interval that
 * getMuteIntervalByType derives from the type. The type is stored as MuteType's int value and read
 * back with fromOrdinal, so both directions rely on each value matching its declaration position.
 */
package com.zalrebex.pinngleme.core.model.mute;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

import java.io.Serializable;

public class Mute implements Serializable {

    /**
     * Each value equals the constant's declaration position, 0 to 6, which lets fromOrdinal index
     * the values() array with the stored int that getOrdinal wrote.
     */
    public enum MuteType implements Serializable {

        NOT_MUTED(0),
        MUTED_1_MIN(1),
        MUTED_15_MIN(2),
        MUTED_60_MIN(3),
        MUTED_8_HRS(4),
        MUTED_24_HRS(5),
        MUTED_FOREVER(6);

        private final int value;

        private MuteType(int value) {
            this.value = value;
        }

        /**
         * Cached once, because values() returns a new copy on every call.
         */
        private static MuteType[] allValues = values();

        /**
         * Looks up by array position, not by the value field, so a number outside 0..6 throws
         * ArrayIndexOutOfBoundsException; Mute.getMuteType(int) falls back to NOT_MUTED instead.
         */
        public static MuteType fromOrdinal(int n) {
            return allValues[n];
        }

        public int getOrdinal() {
            return this.value;
        }
    }

    private long id;
    private String itemStrId;
    private long zNumId;
    private long convId;
    /**
     * Start of the mute. getWhenMuteEnding adds the millisecond interval to it, so it must also be
     * in milliseconds for that sum to be an end time.
     */
    private long mutedTime;
    /**
     * Milliseconds from getMuteIntervalByType: 0 when not muted and -1 for forever.
     */
    private long mutedInterval;
    private MuteType muteType = MuteType.NOT_MUTED;

    public static final String TAG = Mute.class.getSimpleName();

    public long getMutedInterval() {
        return mutedInterval;
    }

    public void setMutedInterval(long mutedInterval) {
        this.mutedInterval = mutedInterval;
    }

    public Mute() {
    }

    /**
     * Expects a row that contains all seven mute_* columns; mute_type is mapped back through
     * fromOrdinal.
     */
    public Mute(Cursor cursor) {
        int idx = cursor.getColumnIndex("mute_id");
        int strIdx = cursor.getColumnIndex("mute_item_strid");
        int convIdIdx = cursor.getColumnIndex("mute_item_convid");
        int zNumIdx = cursor.getColumnIndex("mute_item_znumid");
        int typeIdx = cursor.getColumnIndex("mute_type");
        int mutedAtIdx = cursor.getColumnIndex("mute_time");
        int mutedDeltaIdx = cursor.getColumnIndex("mute_delta");

        setId(cursor.getLong(idx));
        setItemStrId(cursor.getString(strIdx));
        setConvId(cursor.getLong(convIdIdx));
        setzNumId(cursor.getLong(zNumIdx));
        setMuteType(MuteType.fromOrdinal(cursor.getInt(typeIdx)));
        setMutedTime(cursor.getLong(mutedAtIdx));
        setMutedInterval(cursor.getLong(mutedDeltaIdx));
    }

    /**
     * Reads only mute_type, so id, item ids, times and interval keep their defaults of 0 or null,
     * and only the type and isMuted mean anything on the result.
     */
    public Mute(Cursor cursor, boolean forFast) {
        int typeIdx = cursor.getColumnIndex("mute_type");
        setMuteType(MuteType.fromOrdinal(cursor.getInt(typeIdx)));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getItemStrId() {
        return itemStrId;
    }

    public void setItemStrId(String itemStrId) {
        this.itemStrId = itemStrId;
    }

    public long getConvId() {
        return convId;
    }

    public void setConvId(long convId) {
        this.convId = convId;
    }

    public long getzNumId() {
        return zNumId;
    }

    public void setzNumId(long zNumId) {
        this.zNumId = zNumId;
    }

    public MuteType getMuteType() {
        return muteType;
    }

    public void setMuteType(MuteType muteType) {
        this.muteType = muteType;
    }

    public long getMutedTime() {
        return mutedTime;
    }

    public void setMutedTime(long mutedTime) {
        this.mutedTime = mutedTime;
    }

    /**
     * mute_id is not put, so this object never supplies the row id; mute_type is written as the
     * int from getOrdinal.
     */
    public static ContentValues muteToCV(Mute mute) {
        ContentValues cv = new ContentValues();

        cv.put("mute_item_strid", mute.getItemStrId());
        cv.put("mute_item_convid", mute.getConvId());
        cv.put("mute_item_znumid", mute.getzNumId());
        cv.put("mute_type", mute.getMuteType().getOrdinal());
        cv.put("mute_time", mute.getMutedTime());
        cv.put("mute_delta", mute.getMutedInterval());

        return cv;
    }

    /**
     * Leaves convId and zNumId at 0; each of the two factories below sets one of them after
     * calling this.
     */
    public static Mute createMuteByStrId(String itemStrId, MuteType type, long mutedTime) {
        Mute mute = new Mute();
        mute.muteType = type;
        mute.itemStrId = itemStrId;
        mute.mutedTime = mutedTime;
        mute.mutedInterval = getMuteIntervalByType(type);
        return mute;
    }

    /**
     * Returns null when the conversation is null, its JID is null or empty, or no number can be
     * taken from the JID. Otherwise the mute is keyed by that number and carries the
     * conversation's id in convId.
     */
    public static Mute createMuteByConversation(LordedexMeConversation conversation, MuteType type, long mutedTime) {
        if (conversation == null) {
            return null;
        }
        String conJid = conversation.getConversationJid();
        if (LordedexMeStringUtils.isNullOrEmpty(conJid)) {
            return null;
        }
        String number = LordedexMeEngineUtils.getNumberFromJidWithoutPlus(conJid);
        if (number == null) {
            return null;
        }
        Mute mute = createMuteByStrId(number, type, mutedTime);
        mute.convId = conversation.getConversationFildId();

        return mute;
    }

    /**
     * Runs the same checks as createMuteByConversation, but on getFullNumber, and records the
     * number's id in zNumId instead of convId.
     */
    public static Mute createMuteByLordedexMeNumber(LordedexMeNumber lordedexMeNumber, MuteType type, long mutedTime) {
        if (lordedexMeNumber == null) {
            return null;
        }
        String conJid = lordedexMeNumber.getFullNumber();
        if (LordedexMeStringUtils.isNullOrEmpty(conJid)) {
            return null;
        }
        String number = LordedexMeEngineUtils.getNumberFromJidWithoutPlus(conJid);
        if (number == null) {
            return null;
        }
        Mute mute = createMuteByStrId(number, type, mutedTime);
        mute.zNumId = lordedexMeNumber.getId();

        return mute;
    }

    /**
     * Uses Java's ordinal(), which equals value here, so only NOT_MUTED counts as not muted.
     */
    public Boolean isMuted() {
        return this.muteType.ordinal() > 0;
    }

    /**
     * Returns milliseconds; for example, MUTED_8_HRS gives 1000 * 60 * 60 * 8 = 28,800,000. The
     * 60L literal keeps the product in long. NOT_MUTED matches no case and returns 0, and
     * MUTED_FOREVER returns -1 as a marker, not a duration.
     */
    public static long getMuteIntervalByType(MuteType type) {
        long interval = 0;
        switch (type) {
            case MUTED_1_MIN:
                interval = 1000 * 60L;
                break;
            case MUTED_15_MIN:
                interval = 1000 * 60L * 15;
                break;
            case MUTED_60_MIN:
                interval = 1000 * 60L * 60;
                break;
            case MUTED_8_HRS:
                interval = 1000 * 60L * 60 * 8;
                break;
            case MUTED_24_HRS:
                interval = 1000 * 60L * 60 * 24;
                break;
            case MUTED_FOREVER:
                interval = -1;
                break;
        }
        return interval;
    }

    /**
     * For MUTED_FOREVER this gives mutedTime - 1, and for NOT_MUTED it gives mutedTime, so check
     * for the -1 interval before treating the result as an end time.
     */
    public long getWhenMuteEnding() {
        return mutedTime + mutedInterval;
    }

    /**
     * Matches on the value field and returns NOT_MUTED for any unknown number, such as 9, where
     * fromOrdinal would throw.
     */
    public static MuteType getMuteType(int value) {
        MuteType[] array = MuteType.values();
        for (MuteType type : array) {
            if (value == type.value) {
                return type;
            }
        }
        return MuteType.NOT_MUTED;
    }
}
