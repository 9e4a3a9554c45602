/*
 * Holds one phone number of a contact, with its label and two flags, in a form that can move
 * through an Android Parcel, Java serialization and JSON. Only number, fullNumber, label and the
 * two flags travel in a Parcel, and readFromParcel must read them in the same order writeToParcel
 * writes them. The locally attached fields (numbersForFavorites, the two ids, status, name, last
 * activity) are kept out of JSON. status and lastActivity are also transient, so Java
 * serialization drops them. equals and compareTo both treat two entries as matching when the other
 * entry's number contains this entry's number as a substring.
 */
package com.zalrebex.pinngleme.core.model.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrebex.pinngleme.core.enums.ObjTypesEnum;
import com.zalrebex.pinngleme.core.utils.ObjectType;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

public class LordedexMeNumber implements Parcelable, Serializable, Comparable<LordedexMeNumber>, ObjectType {

    private String number;
    /**
     * Holds no '+' only when set through setFullNumber; readFromParcel assigns the value exactly
     * as it was read.
     */
    private String fullNumber;
    private String label;
    private boolean lordedexMe;
    private boolean favorite;
    private Profile profile;

    @JsonIgnore
    private String numbersForFavorites;

    @JsonIgnore
    private long contactExtId;

    @JsonIgnore
    private long id;

    /**
     * A new instance starts at -1, but the field is transient and its initializer does not run on
     * Java deserialization, so a copy restored that way holds 0.
     */
    @JsonIgnore
    private transient int status = -1;

    @JsonIgnore
    private String mName;

    @JsonIgnore
    private transient long lastActivity;

    public LordedexMeNumber() {
    }

    /**
     * Used by CREATOR to rebuild an instance; the field initializers run first, so status is -1
     * and profile is null in the copy.
     */
    public LordedexMeNumber(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must mirror writeToParcel exactly: three strings, then lordedexMe, then favorite.
     * Any nonzero value reads as true.
     */
    private void readFromParcel(Parcel in) {
        number = in.readString();
        fullNumber = in.readString();
        label = in.readString();
        lordedexMe = in.readInt() != 0;
        favorite = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(fullNumber);
        dest.writeString(label);
        dest.writeByte((byte) (lordedexMe ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public LordedexMeNumber createFromParcel(Parcel source) {
            return new LordedexMeNumber(source);
        }

        @Override
        public LordedexMeNumber[] newArray(int size) {
            return new LordedexMeNumber[size];
        }
    };

    public String getFullNumber() {
        return fullNumber;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Falls back to number when no favorites value has been set; for example, with number "555"
     * and nothing set, this returns "555".
     */
    public String getNumbersForFavorites() {
        return numbersForFavorites != null ? numbersForFavorites : number;
    }

    public void setNumbersForFavorites(String numbersForFavorites) {
        this.numbersForFavorites = numbersForFavorites;
    }

    /**
     * Returns fullNumber unchanged, so its form depends on how the value was stored.
     */
    @JsonIgnore
    public String getE164Number() {
        return fullNumber;
    }

    public void setFullNumber(String fullNumber) {
        // replace removes every '+', not only the leading one: "+37491000000" becomes
        // "37491000000". A value without a leading '+' is stored as is.
        if(fullNumber != null && fullNumber.startsWith("+")) {
            fullNumber = fullNumber.replace("+", "");
        }
        this.fullNumber = fullNumber;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isLordedexMe() {
        return lordedexMe;
    }

    public void setLordedexMe(boolean lordedexMe) {
        this.lordedexMe = lordedexMe;
    }

    @JsonIgnore
    public long getContactExtId() {
        return contactExtId;
    }

    @JsonIgnore
    public void setContactExtId(long contactExtId) {
        this.contactExtId = contactExtId;
    }

    @JsonIgnore
    public long getId() {
        return id;
    }

    @JsonIgnore
    public void setId(long id) {
        this.id = id;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    /**
     * Null list or null number gives false, and so does an empty list; otherwise it looks for an
     * exact equals match on number, stopping at the first hit.
     */
    public static boolean hasNumber(List<LordedexMeNumber> numbers, String number) {
        if(numbers == null || number == null) {
            return false;
        }
        for (LordedexMeNumber num : numbers) {
            if(num.getNumber().equals(number)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(LordedexMeNumber another) {
        String fullNumber = another.fullNumber;
        if (fullNumber != null && this.fullNumber != null && fullNumber.contains(this.fullNumber)) {
            return 0;
        }
        String number = another.number;
        if (number != null && this.number != null && number.contains(this.number)) {
            return 0;
        }
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LordedexMeNumber)) return false;
        LordedexMeNumber number = (LordedexMeNumber) o;
        String fullNumber = number.fullNumber;
        if (fullNumber != null && this.fullNumber != null && fullNumber.contains(this.fullNumber)) {
            return true;
        }
        String num = number.number;
        if (num != null && this.number != null && num.contains(this.number)) {
            return true;
        }
        return false;
    }

    @JsonIgnore
    public void setName(String name) {
        mName = name;
    }

    @JsonIgnore
    public String getName() {
        return mName;
    }

    @JsonIgnore
    public long getLastActivity() {
        return lastActivity;
    }

    @JsonIgnore
    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }

    @JsonIgnore
    public int getStatus() {
        return status;
    }

    @JsonIgnore
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    @JsonIgnore
    public ObjTypesEnum getType() {
        return ObjTypesEnum.PINNGLEME_NUMBER;
    }
}
