package com.zalrebex.lordedex.items;

import java.util.Comparator;

/**
 * One member of a channel in the members list: the member's user name (jid), the name shown, the
 * role text shown, and the sort position of the role (0 owner, 1 admin, 2 follower). As a
 * comparator it orders members by that position.
 */
public class FollowersAndAdminsItem implements Comparator<FollowersAndAdminsItem> {
    private String usernam;
    private String contactName;
    private String type;
    private int sortPosition;

    public String getUsernam() {
        return usernam;
    }

    public void setUsernam(String usernam) {
        this.usernam = usernam;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSortPosition() {
        return sortPosition;
    }

    public void setSortPosition(int sortPosition) {
        this.sortPosition = sortPosition;
    }

    @Override
    public int compare(FollowersAndAdminsItem first, FollowersAndAdminsItem second) {
        return Integer.compare(first.sortPosition, second.sortPosition);
    }
}
