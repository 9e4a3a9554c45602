package com.zalrebex.pinngleme.core.model.contact;

/**
 * Keeps its own contactExtId. The overrides route every get and set of the contact ext id to this
 * field.
 */
public class LordedexMeFavoriteNumber extends LordedexMeNumber {

    private String contactName;
    private long contactExtId;

    public LordedexMeFavoriteNumber() {

    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    @Override
    public long getContactExtId() {
        return contactExtId;
    }

    @Override
    public void setContactExtId(long contactExtId) {
        this.contactExtId = contactExtId;
    }

    /**
     * other must be a LordedexMeFavoriteNumber, because of the unchecked cast, and both contact
     * names must be non-null. E.164 strings are compared by value. A
     * name tie between distinct entries becomes 1, so they never compare equal.
     */
    @Override
    public int compareTo(LordedexMeNumber other) {
        if (other == null) {
            return 1;
        }

        LordedexMeFavoriteNumber n = (LordedexMeFavoriteNumber) other;
        if (this.getId() != n.getId() && ((this.getE164Number() == null ? n.getE164Number() != null : !this.getE164Number().equals(n.getE164Number())) || this.getContactExtId() != n.getContactExtId())) {
            int ret = this.getContactName().compareToIgnoreCase(n.getContactName());

            if (ret == 0) {
                ret = 1;
            }
            return ret;
        }
        return 0;
    }
}
