package com.zalrebex.lordedex.items;

/**
 * One phone number of a contact who is not a user yet, in the invite list: the contact's name, the
 * number as stored and the number in full international form (null when it can't be made).
 */
public class InviteListItem {
    private String contactName;
    private String contactNumber;
    private String contactFullNumber;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getContactFullNumber() {
        return contactFullNumber;
    }

    public void setContactFullNumber(String contactFullNumber) {
        this.contactFullNumber = contactFullNumber;
    }
}
