package com.zalrebex.lordedex.items;

/**
 * One blocked number in the block list, with the contact name and the number's label when the number is in the contacts.
 */
public class BlockListItem {
    private String contactNumber;
    private String contactName;
    private String numberType;

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getNumberType() {
        return numberType;
    }

    public void setNumberType(String numberType) {
        this.numberType = numberType;
    }
}
