/*
 * Holds audio processing levels and tail values for the normal and speaker paths, plus
 * off/headsetOff switches and an update timestamp, and converts them to and from one
 * comma-separated string. Only the no-arg constructor sets off to true; the others leave it false
 * and set only the values they take, with everything else at 0. serialize writes 14 fields in a
 * fixed order ending with headsetOff. deserialize reads the same order and accepts 13 or 14
 * fields. JSON binding skips unknown properties.
 */
package com.zalrebex.pinngleme.core.model.http;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AudioProcessSettings {
    /**
     * Both switches default to false for every constructor except the no-arg one, which sets off
     * to true.
     */
    public boolean off = false;
    public boolean headsetOff = false;
    public int aecmLevel;
    public int speakerAecmLevel;
    public int aecLevel;
    public int speakerAecLevel;
    public int aecTail;
    public int maxAecTail;
    public int speakerAecTail;
    public int maxSpeakerAecTail;
    public int agcLevel;
    public int speakerAgcLevel;
    public int vadSpeakerMode;
    public long updateTs;

    /**
     * Sets only headsetOff and two speaker values; all other levels and tails stay 0, and off
     * stays false.
     */
    public AudioProcessSettings(boolean headsetOff, int speakerAecmLevel, int speakerAgcLevel) {
        this.headsetOff = headsetOff;
        this.speakerAecmLevel = speakerAecmLevel;
        this.speakerAgcLevel = speakerAgcLevel;
    }

    public AudioProcessSettings(int aecmLevel, int speakerAecmLevel, int aecLevel, int speakerAecLevel, int aecTail, int maxAecTail, int speakerAecTail,
                                int maxSpeakerAecTail, int agcLevel, int speakerAgcLevel) {
        this.aecmLevel = aecmLevel;
        this.speakerAecmLevel = speakerAecmLevel;
        this.aecLevel = aecLevel;
        this.speakerAecLevel = speakerAecLevel;
        this.aecTail = aecTail;
        this.maxAecTail = maxAecTail;
        this.speakerAecTail = speakerAecTail;
        this.maxSpeakerAecTail = maxSpeakerAecTail;
        this.agcLevel = agcLevel;
        this.speakerAgcLevel = speakerAgcLevel;
    }

    /**
     * The explicit zeros match the int defaults, so this has the same effect as leaving those
     * fields unset.
     */
    public AudioProcessSettings(int aecmLevel, int speakerAecmLevel, int agcLevel, int speakerAgcLevel) {
        this.aecmLevel = aecmLevel;
        this.speakerAecmLevel = speakerAecmLevel;
        this.aecLevel = 0;
        this.speakerAecLevel = 0;
        this.aecTail = 0;
        this.maxAecTail = 0;
        this.speakerAecTail = 0;
        this.maxSpeakerAecTail = 0;
        this.agcLevel = agcLevel;
        this.speakerAgcLevel = speakerAgcLevel;
    }

    /**
     * JSON binding and deserialize both start from this constructor, so off is true until an input
     * value replaces it.
     */
    public AudioProcessSettings() {
        off = true;

    }

    public AudioProcessSettings(int aecmLevel, int speakerAecmLevel, int agcLevel, int speakerAgcLevel, int vadSpeakerMode) {
        this.aecmLevel = aecmLevel;
        this.speakerAecmLevel = speakerAecmLevel;
        this.aecLevel = 0;
        this.speakerAecLevel = 0;
        this.aecTail = 0;
        this.maxAecTail = 0;
        this.speakerAecTail = 0;
        this.maxSpeakerAecTail = 0;
        this.agcLevel = agcLevel;
        this.speakerAgcLevel = speakerAgcLevel;
        this.vadSpeakerMode = vadSpeakerMode;
    }

    /**
     * Needs at least 13 comma-separated fields; fewer throws ArrayIndexOutOfBoundsException, and
     * non-numeric text throws NumberFormatException. For example,
     * "false,1,2,0,0,0,0,0,0,3,4,1,100" gives off=false, aecmLevel=1, speakerAecmLevel=2,
     * agcLevel=3, speakerAgcLevel=4, vadSpeakerMode=1, updateTs=100 and headsetOff=false.
     */
    public static AudioProcessSettings deserialize(String str) {
        AudioProcessSettings settings = new AudioProcessSettings();
        String[] strs = str.split(",");
        // parseBoolean returns true only for "true" in any letter case; any other text gives
        // false.
        settings.off = Boolean.parseBoolean(strs[0]);
        settings.aecmLevel = Integer.parseInt(strs[1]);
        settings.speakerAecmLevel = Integer.parseInt(strs[2]);
        settings.aecLevel = Integer.parseInt(strs[3]);
        settings.speakerAecLevel = Integer.parseInt(strs[4]);
        settings.aecTail = Integer.parseInt(strs[5]);
        settings.maxAecTail = Integer.parseInt(strs[6]);
        settings.speakerAecTail = Integer.parseInt(strs[7]);
        settings.maxSpeakerAecTail = Integer.parseInt(strs[8]);
        settings.agcLevel = Integer.parseInt(strs[9]);
        settings.speakerAgcLevel = Integer.parseInt(strs[10]);
        settings.vadSpeakerMode = Integer.parseInt(strs[11]);
        settings.updateTs = Long.parseLong(strs[12]);
        // headsetOff is read only when there are exactly 14 fields; with 13 or 15 it keeps its
        // default false.
        if (strs.length == 14) {
            settings.headsetOff = Boolean.parseBoolean(strs[13]);
        }
        return settings;
    }

    /**
     * Always writes 14 fields in the order deserialize reads them, so the result parses back to
     * the same values.
     */
    public static String serialize(AudioProcessSettings settings) {
        StringBuilder sb = new StringBuilder();
        sb.append(settings.off).append(",").append(settings.aecmLevel);

        sb.append(",").append(settings.speakerAecmLevel);
        sb.append(",").append(settings.aecLevel);
        sb.append(",").append(settings.speakerAecLevel);
        sb.append(",").append(settings.aecTail);
        sb.append(",").append(settings.maxAecTail);
        sb.append(",").append(settings.speakerAecTail);
        sb.append(",").append(settings.maxSpeakerAecTail);
        sb.append(",").append(settings.agcLevel);
        sb.append(",").append(settings.speakerAgcLevel);
        sb.append(",").append(settings.vadSpeakerMode);
        sb.append(",").append(settings.updateTs);
        sb.append(",").append(settings.headsetOff);
        return sb.toString();
    }

    @Override
    public String toString() {
        return "AudioProcessSettings{" +
                "off=" + off +
                ", aecmLevel=" + aecmLevel +
                ", speakerAecmLevel=" + speakerAecmLevel +
                ", aecLevel=" + aecLevel +
                ", speakerAecLevel=" + speakerAecLevel +
                ", aecTail=" + aecTail +
                ", maxAecTail=" + maxAecTail +
                ", speakerAecTail=" + speakerAecTail +
                ", maxSpeakerAecTail=" + maxSpeakerAecTail +
                ", agcLevel=" + agcLevel +
                ", speakerAgcLevel=" + speakerAgcLevel +
                ", vadSpeakerMode=" + vadSpeakerMode +
                ", updateTs=" + updateTs +
                '}';
    }
}
