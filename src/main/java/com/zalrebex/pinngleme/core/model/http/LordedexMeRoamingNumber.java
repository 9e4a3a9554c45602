/*
 * Describes one roaming number: its owner id, number, country name and id, an active flag and a
 * record id. Identity in equals and hashCode rests only on countryId, roamingNumber and the owner
 * id, so entries differing only in id, name or active state count as equal.
 */
package com.zalrebex.pinngleme.core.model.http;

public class LordedexMeRoamingNumber {
    private String pinnglemeId;
    private Boolean isActive;
    private String roamingNumber;
    private String countryName;
    private int countryId;
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Getter and setter names differ from the field pinnglemeId they read and write.
     */
    public String getLordedexMeId() {
        return pinnglemeId;
    }

    public void setLordedexMeId(String pinnglemeId) {
        this.pinnglemeId = pinnglemeId;
    }

    public String getRoamingNumber() {
        return roamingNumber;
    }

    public void setRoamingNumber(String roamingNumber) {
        this.roamingNumber = roamingNumber;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public Boolean getActive() {
        return isActive;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    /**
     * Checks countryId first, then roamingNumber, then the owner id. isActive, countryName and id
     * are not compared.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (!(o instanceof LordedexMeRoamingNumber)) return false;

        LordedexMeRoamingNumber that = (LordedexMeRoamingNumber) o;

        if (countryId != that.countryId) return false;
        // Null-safe: two null values count as equal, while null against a non-null value does not.
        if (roamingNumber != null ? !roamingNumber.equals(that.roamingNumber) : that.roamingNumber != null)
            return false;
        if (pinnglemeId != null ? !pinnglemeId.equals(that.pinnglemeId) : that.pinnglemeId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds in the same three fields equals compares, keeping the two consistent. With both
        // strings null and countryId 5, the result is 31*(31*0+0)+5 = 5.
        int result = pinnglemeId != null ? pinnglemeId.hashCode() : 0;
        result = 31 * result + (roamingNumber != null ? roamingNumber.hashCode() : 0);
        result = 31 * result + countryId;
        return result;
    }
}
