/*
 * Wraps one list row as a contact, favorite, profile, not-found entry or one of several header and
 * sub-list markers. Each setter records its type code, returned by getItemViewType, and most set a
 * one-character section name; the type is whatever the last setter chose and starts as
 * CONTACT_TYPE, 0.
 */
package com.zalrebex.zangi.core.model.contact;

public class ContactWrapper {
    public static final int CONTACT_TYPE = 0;
    public static final int HEADER_TYPE = 3;
    public static final int HEADER_ABC_TYPE = 4;
    public static final int HEADER_FAVORITE_TYPE = 6;
    public static final int SUB_LIST_INVITE_TYPE = 7;
    public static final int SUB_LIST_ADD_FAVORITE_TYPE = 8;
    public static final int HEADER_PERSONAL_TYPE = 9;
    public static final int PERSONAL_TYPE = 10;

    private Profile regProfile;
    private String notFindedObj;
    public static final int FAVOR_TYPE = 1;
    public static final int NO_FINDED_CONTACT = 5;
    private ZangiContact contactObj;
    int type;

    private boolean firstInGroup;

    private String name = "";

    private ZangiFavoriteNumber favoriteObj;

    private long extId;


    public boolean isFirstInGroup() {
        return firstInGroup;
    }

    public void setIsFirstInGroup(boolean isFirstInGroup) {
        this.firstInGroup = isFirstInGroup;
    }

    public ZangiContact getContactObj() {
        return contactObj;
    }

    /**
     * contactObj must not be null. The name becomes the upper-cased first character of the group,
     * e.g. group "beta" gives "B" and "7days" gives "#" through setName; a null or empty group
     * leaves the name unchanged.
     */
    public void setContactObj(ZangiContact contactObj) {
        this.contactObj = contactObj;
        this.type = CONTACT_TYPE;

        String group = contactObj.getGroup();
        if (group != null && group.length() >= 1)
            setName(group.substring(0, 1).toUpperCase());

        extId = contactObj.getExtId();
    }

    public void setHeaderObj() {
        this.type = HEADER_TYPE;
        setName(" ");
    }

    public void setABCObj() {
        this.type = HEADER_ABC_TYPE;
        setName(" ");
    }

    public void setFavoriteDivider() {
        this.type = HEADER_FAVORITE_TYPE;
        setName(" ");
    }

    /**
     * Unlike the other dividers this leaves the name as it was, as does setRegProfile.
     */
    public void setRegProfileDivider() {
        this.type = HEADER_PERSONAL_TYPE;
    }

    public void setSubListInvite() {
        this.type = SUB_LIST_INVITE_TYPE;
        setName(" ");
    }

    public void setSubListFavorite() {
        this.type = SUB_LIST_ADD_FAVORITE_TYPE;
        setName(" ");
    }

    public String getNotFindedObj() {
        return notFindedObj;
    }

    public void setNotFindedObj(String notFindedObj) {
        this.notFindedObj = notFindedObj;
        this.type = NO_FINDED_CONTACT;
        setName(" ");
    }

    public ZangiFavoriteNumber getFavoriteObj() {
        return favoriteObj;
    }

    public void setRegProfile(Profile regProfile) {
        this.type = PERSONAL_TYPE;
        this.regProfile = regProfile;
    }

    public Profile getRegProfile() {
        return regProfile;
    }

    /**
     * Same pattern as setContactObj, using the first character of the contact name and the
     * contact's ext id.
     */
    public void setFavoriteObj(ZangiFavoriteNumber favoriteObj) {
        this.favoriteObj = favoriteObj;
        this.type = FAVOR_TYPE;

        String contactName = favoriteObj.getContactName();
        if (contactName != null && contactName.length() >= 1) setName(contactName.substring(0, 1).toUpperCase());

        extId = favoriteObj.getContactExtId();
    }

    public int getItemViewType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Only a leading digit changes the value, to "#"; anything else, including null, an empty
     * string or " ", is stored as given.
     */
    public void setName(String name) {
        if (name != null && !name.isEmpty() && (Character.isLetter(name.charAt(0)))) {
            this.name = name;
        } else if (name != null && !name.isEmpty() && Character.isDigit(name.charAt(0))) {
            this.name = "#";
        } else {
            this.name = name;
        }
    }

    /**
     * Boxes the primitive field, so the result is never null and is 0 until a contact or favorite
     * is set.
     */
    public Long getExtId() {
        return extId;
    }

    public enum TYPE {
        FAVORITENUMBER, ZANGICONTACT
    }
}
