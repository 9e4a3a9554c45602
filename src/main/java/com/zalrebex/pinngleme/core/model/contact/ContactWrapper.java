package com.zalrebex.pinngleme.core.model.contact;

public class ContactWrapper {

    public static final int CONTACT_TYPE = 0;
    public static final int FAVOR_TYPE = 1;
    public static final int HEADER_TYPE  =3;
    public static final int HEADER_ABC_TYPE=4;
    public static final int NO_FINDED_CONTACT = 5;
    public static final int HEADER_FAVORITE_TYPE = 6;
    public static final int SUB_LIST_INVITE_TYPE = 7;
    public static final int SUB_LIST_ADD_FAVORITE_TYPE = 8;
    public static final int HEADER_PERSONAL_TYPE = 9;
    public static final int PERSONAL_TYPE = 10;
    public static final int RECENT_TYPE = 11;
    public static final int HEADER_RECENT_TYPE = 12;

    int mType;
    private String mName="";
    private LordedexMeContact mContactObj;
    private LordedexMeFavoriteNumber mFavoriteObj;
    private boolean mIsFirstInGroup;
    private String mNotFinded;
    private Profile mRegProfile;
    private LordedexMeNumber mRecentObj;
    /**
     * Stays 0 for rows whose setter does not assign it. getExtId boxes the primitive, so it never
     * returns null.
     */
    private long mExtId;

    public ContactWrapper(){
    }

    public boolean isFirstInGroup() {
        return mIsFirstInGroup;
    }

    public void setIsFirstInGroup(boolean isFirstInGroup) {
        mIsFirstInGroup = isFirstInGroup;
    }

    public LordedexMeContact getContactObj() {
        return mContactObj;
    }

    /**
     * contactObj and its extId must be non-null, because the id is unboxed into a long. Example:
     * group "a" gives the label "A", and group "7" goes through setName and becomes "#". A null or
     * empty group leaves the previous label.
     */
    public void setContactObj(LordedexMeContact contactObj) {
        mContactObj = contactObj;
        mType = CONTACT_TYPE;
        String group = contactObj.getGroup();
        if (group != null) {
            if (group.length() >= 1) {
                setName(group.substring(0, 1).toUpperCase());
            }
        }
        mExtId = contactObj.getExtId();
    }

    public void setHeaderObj(){
        mType = HEADER_TYPE;
        setName(" ");
    }

    public void setABCObj(){
        mType = HEADER_ABC_TYPE;
        setName(" ");
    }

    public void setFavoriteDivider() {
        mType = HEADER_FAVORITE_TYPE;
        setName(" ");
    }

    public void setRecentDivider() {
        mType = HEADER_RECENT_TYPE;
        setName(" ");
    }

    /**
     * Unlike the other divider setters, this one leaves mName unchanged.
     */
    public void setRegProfileDivider() {
        mType = HEADER_PERSONAL_TYPE;
    }

    public void setSubListInvite() {
        mType = SUB_LIST_INVITE_TYPE;
        setName(" ");
    }

    public void setSubListFavorite() {
        mType = SUB_LIST_ADD_FAVORITE_TYPE;
        setName(" ");
    }

    /**
     * Assigns mName directly rather than through setName, so a name starting with a digit is kept
     * as it is instead of becoming "#".
     */
    public void setNotFindedObj(LordedexMeNumber lordedexMeNumber){
        mNotFinded = lordedexMeNumber.getNumber();
        mName = lordedexMeNumber.getName();
        mRegProfile = lordedexMeNumber.getProfile();
        mType = NO_FINDED_CONTACT;
    }

    public String getNotFindedObj() {
        return mNotFinded;
    }
    public void setNotFindedObj(String nonFindedNumber) {
        mNotFinded = nonFindedNumber;
        mType = NO_FINDED_CONTACT;
        setName(" ");
    }

    public LordedexMeFavoriteNumber getFavoriteObj() {
        return mFavoriteObj;
    }

    public void setRegProfile(Profile regProfile){
        mType = PERSONAL_TYPE;
        mRegProfile = regProfile;
    }

    public Profile getRegProfile(){
        return mRegProfile;
    }

    /**
     * favoriteObj must be non-null. mExtId comes from the contact id stored on the favorite
     * itself, not from a contact object.
     */
    public void setFavoriteObj(LordedexMeFavoriteNumber favoriteObj) {
        mFavoriteObj = favoriteObj;
        mType = FAVOR_TYPE;
        String name = mFavoriteObj.getContactName();
        if (name != null) {
            if (name.length() >= 1) {
                setName(name.substring(0, 1).toUpperCase());
            }
        }
        mExtId = mFavoriteObj.getContactExtId();
    }

    public void setRecentObj(LordedexMeNumber recentObj){
        mRecentObj = recentObj;
        mType = RECENT_TYPE;
        String name = mRecentObj.getName();
        if (name != null) {
            if (name.length() >= 1) {
                setName(name.substring(0, 1).toUpperCase());
            }
        }
        mExtId = mRecentObj.getContactExtId();
    }
    public LordedexMeNumber getmRecentObj(){
        return mRecentObj;
    }

    public int getItemViewType(){
        return mType;
    }

    public String getName() {
        return mName;
    }

    /**
     * Maps a label whose first character is a digit to "#", so all numeric names share one
     * section. Letters, other characters, null and empty strings are stored unchanged.
     */
    public void setName(String name) {
        if (name != null && !name.isEmpty() && Character.isLetter(name.charAt(0))) {
            mName = name;
        }else if (name != null && !name.isEmpty() && Character.isDigit(name.charAt(0))) {
            mName = "#";
        }else{
            mName = name;
        }
    }

    public Long getExtId() {
        return mExtId;
    }

    public enum TYPE {

        FAVORITENUMBER, PINNGLEMECONTACT
    }
}
