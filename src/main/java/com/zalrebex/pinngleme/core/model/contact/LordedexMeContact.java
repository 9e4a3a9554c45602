package com.zalrebex.pinngleme.core.model.contact;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalrebex.pinngleme.core.enums.ObjTypesEnum;
import com.zalrebex.pinngleme.core.utils.ObjectType;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LordedexMeContact implements Serializable, Comparable<LordedexMeContact>,ObjectType {

    private static final String TAG = LordedexMeContact.class.getSimpleName();

    public static final String NATIVE_SERVICE_START_ID = "NATIVE_SERVICE_START_ID";

    private Long id;
    /**
     * Starts at 0 rather than null and is excluded from JSON, yet equals and hashCode still
     * compare it.
     */
    @JsonIgnore private Long modifiedDate = 0l;

    private Long extId;
    /**
     * Excluded from JSON, so a deserialized contact has a null name and getName rebuilds it from
     * the first and last names.
     */
    @JsonIgnore private String name = null;
    private String firstName;
    private String lastName;
    private Integer status;
    private Integer version = 1;

    /**
     * Starts as an empty list. The full constructor and setNumbers replace it with the caller's
     * list reference, which may be null.
     */
    private List<LordedexMeNumber> numbers = new ArrayList<>();

    private String profilePhotoHash;
    private Profile profile;

    @JsonIgnore private Uri imageUri = null;
    @JsonIgnore private String mPpUriSuffix = null;
    @JsonIgnore private String displayNumber;

    @JsonIgnore private boolean isNumberSearch = false;
    @JsonIgnore private boolean isDummy = false;
    @JsonIgnore private boolean isFavorite = false;
    @JsonIgnore private boolean isAddGroup = false;
    @JsonIgnore private boolean lordedexMe;

    @JsonIgnore private String group;
    @JsonIgnore private String middleName;
    @JsonIgnore private String suffix;
    @JsonIgnore private String prefix;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public LordedexMeContact(Parcel in) {
        readFromParcel(in);
    }

    public LordedexMeContact() {

    }

    /**
     * Keeps the numbers list reference itself. Unlike setExtId, it does not copy extId into the
     * numbers.
     */
    public LordedexMeContact(Long extId, String firstName, String lastName, List<LordedexMeNumber> numbers, boolean isLordedexMe, boolean isFavorite) {
        this.extId = extId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.numbers = numbers;
        this.lordedexMe = isLordedexMe;
        this.isFavorite = isFavorite;
    }

    /**
     * Reads id, name, extId, status and version in that order, then appends list items to numbers.
     * Any writer must use the same order and types, or every later field is read from the wrong
     * position.
     */
    private void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.extId = in.readLong();
        this.status = in.readInt();
        this.version = in.readInt();
        in.readList(this.numbers, null);
    }

    /**
     * Caches a true result once any number reports LordedexMe. Later changes to the numbers never
     * reset it to false.
     */
    @JsonIgnore
    public boolean isLordedexMe() {
        if (lordedexMe) {
            return true;
        }

        if (numbers == null) {
            return false;
        }

        for (LordedexMeNumber number : numbers) {
            if (number.isLordedexMe()) {
                lordedexMe = true;
                return true;
            }
        }

        return false;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    @JsonIgnore
    public boolean isAddGroup() {
        return isAddGroup;
    }

    @JsonIgnore
    public void setAddGroup(boolean isAddGroup) {
        this.isAddGroup = isAddGroup;
    }

    /**
     * A null list resets the flag to false. Otherwise the flag is only ever raised, so a true from
     * the constructor or setFavorite survives even when no number is a favorite.
     */
    @JsonIgnore
    public boolean isFavorite() {
        if (numbers == null) {
            isFavorite = false;
            return isFavorite;
        }
        for (LordedexMeNumber phoneNumber : numbers) {
            if (phoneNumber.isFavorite()) {
                isFavorite = true;
            }
        }

        return isFavorite;
    }

    /**
     * numbers must be non-null. An empty list returns false.
     */
    @JsonIgnore
    public boolean isAnyNotFavoriteNumber() {
        for (LordedexMeNumber phoneNumber : numbers) {
            if (!phoneNumber.isFavorite()) return true;
        }
        return false;
    }

    /**
     * Spaces and hyphens are removed from the query and from each stored number, but only spaces
     * are removed from the E.164 form. Example: the query "055-123 45" becomes "05512345" and
     * matches a stored "055 12-345". Each non-null entry must have a non-null number.
     */
    @JsonIgnore
    public boolean isNumberExist(String number) {
        if (number == null || numbers == null || numbers.size() == 0) {
            return false;
        }

        for (LordedexMeNumber phoneNumber : numbers) {
            if (phoneNumber != null) {
                number = number.replaceAll(" ", "").replaceAll("-", "");
                String numberStr = phoneNumber.getNumber().replaceAll(" ", "");
                String e164NumberStr = phoneNumber.getE164Number() != null ? phoneNumber.getE164Number().replaceAll(" ", "") : "e164NumberStr";

                if (number.equals(numberStr.replaceAll("-", "")) || number.equals(e164NumberStr)) return true;
            }
        }

        return false;
    }

    /**
     * Returns null, after logging, if Jackson fails. Only properties that are not ignored reach
     * the JSON.
     */
    public String serialize() {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            String contactSerialize = objectMapper.writeValueAsString(this);
            return contactSerialize;
        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Returns null, after logging, if the JSON cannot be read.
     */
    public static LordedexMeContact deserialize(String json) {

        ObjectMapper objectMapper = new ObjectMapper();
        LordedexMeContact lordedexMeContact = null;
        try {
            lordedexMeContact = objectMapper.readValue(json, LordedexMeContact.class);
        } catch (IOException e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }

        return lordedexMeContact;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * When name is null, a full or partial name built from firstName and lastName is returned
     * without being cached. Example: name null, firstName "Ann" and lastName null give "Ann". Only
     * when those are also null, or name is empty, is the display number copied into name. Once
     * that copy is non-empty, later changes to the first or last name are no longer seen.
     */
    @JsonIgnore
    public String getName() {
        if (name == null ) {
            if (firstName != null && lastName != null) {
                return firstName + " " + lastName;
            } else if (firstName != null) {
                return firstName;
            } else if (lastName != null) {
                return lastName;
            }
        }

        if (name == null || name.length() == 0) {
            // Writing the field changes what equals and hashCode see, so a contact's hash can
            // change after it has been added to a hash-based collection if this branch runs later.
            name = getDisplayNumber();
        }

        return name;
    }

    /**
     * Computed only while group is null, so later setName calls do not refresh it. Example: with
     * name "bob" the group becomes "B" and stays "B" after setName("Zed"). A null or empty name
     * caches an empty group.
     */
    @JsonIgnore
    public String getGroup() {
        if (group == null) {
            group = "";
            String name = getName();
            if (name == null || name.length() <= 0) {
                return group;
            }

            group = name.substring(0, 1).toUpperCase();
        }
        return group;
    }

    @JsonIgnore
    public void setName(String name) {
        this.name = name;

        // Recomputes the group only if none is cached yet.
        getGroup();
    }

    public String getFirstName() {
        // Returns an empty string for null, as getLastName does, but getName, equals and hashCode
        // read the raw field, which can still be null.
        return firstName == null ? "" : firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName == null ? "" :lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Long getExtId() {
        return extId;
    }

    public void setExtId(Long extId) {
        // Copies the id into every current number before storing it. A null extId leaves the
        // numbers' ids untouched, and a list set later with setNumbers is not updated.
        if (numbers != null && extId != null) {
            for (LordedexMeNumber number : numbers) {
                number.setContactExtId(extId);
            }
        }

        this.extId = extId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<LordedexMeNumber> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<LordedexMeNumber> numbers) {
        this.numbers = numbers;
    }

    @JsonIgnore
    public Long getModifiedDate() {
        return modifiedDate;
    }

    @JsonIgnore
    public void setModifiedDate(Long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    @JsonIgnore
    public Uri getImageUri() {
        return imageUri;
    }

    @JsonIgnore
    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    @JsonIgnore
    public String getPpUriSuffix() {
        return mPpUriSuffix;
    }

    @JsonIgnore
    public void setPpUriSuffix(String suffix) {
        mPpUriSuffix = suffix;
    }

    @JsonIgnore
    public String getDisplayNumber() {
        return displayNumber;
    }

    @JsonIgnore
    public void setDisplayNumber(String number) {
        this.displayNumber = number;
    }

    @JsonIgnore
    public boolean isNumberSearch() {
        return isNumberSearch;
    }

    @JsonIgnore
    public void setNumberSearch(boolean numberSearch) {
        isNumberSearch = numberSearch;
    }

    /**
     * Returns the local-format number of the first entry whose E.164 form equals nFrom, or nFrom
     * itself if none matches. nFrom and the numbers list must be non-null.
     */
    public String getRealNumber(String nFrom, String e164NumberFrom) {
        List<LordedexMeNumber> list = getNumbers();

        for (LordedexMeNumber number : list) {
            if (nFrom.equals(number.getE164Number())) {
                nFrom = number.getNumber();
                break;
            }
        }

        return nFrom;
    }

    /**
     * Compares id, extId, raw name, first and last names, modifiedDate, numbers, status and
     * version. Profile, photo hash, display fields and flags play no part, and hashCode uses the
     * same set of fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LordedexMeContact)) return false;

        LordedexMeContact that = (LordedexMeContact) o;

        if (extId != null ? !extId.equals(that.extId) : that.extId != null) return false;
        if (firstName != null ? !firstName.equals(that.firstName) : that.firstName != null)
            return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (lastName != null ? !lastName.equals(that.lastName) : that.lastName != null)
            return false;
        if (modifiedDate != null ? !modifiedDate.equals(that.modifiedDate) : that.modifiedDate != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (numbers != null ? !numbers.equals(that.numbers) : that.numbers != null) return false;
        if (status != null ? !status.equals(that.status) : that.status != null) return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (extId != null ? extId.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (modifiedDate != null ? modifiedDate.hashCode() : 0);
        result = 31 * result + (numbers != null ? numbers.hashCode() : 0);
        return result;
    }

    /**
     * Orders by name, ignoring case. On a tie the result is 0 only if the contacts share a number
     * or both have none. Otherwise a contact with no numbers sorts first, and the rest are ordered
     * by their first number. Both getName results and this contact's numbers must be non-null.
     */
    @Override
    public int compareTo(LordedexMeContact another) {
        int ret = getName().compareToIgnoreCase(another.getName());
        if (ret == 0) {
            if (another.getNumbers() == null || another.getNumbers().isEmpty()) {
                if (getNumbers().isEmpty()) {
                    ret = 0;
                } else {
                    ret = 1;
                }
            } else if (getNumbers().isEmpty()) {
                ret = -1;
            } else {
                for (LordedexMeNumber number : another.getNumbers()) {
                    // Numbers are matched with isNumberExist, so spacing and hyphens do not
                    // matter.
                    if (isNumberExist(number.getE164Number()) || isNumberExist(number.getNumber())) {
                        ret = 0;
                        break;
                    } else {
                        ret = 1;
                    }

                }
                if (ret != 0) {
                    // This is a case-sensitive String comparison of the first raw numbers, which
                    // must be non-null.
                    ret = getAnyNumber().compareTo(another.getAnyNumber());
                }
            }
        }
        return ret;
    }

    /**
     * Raw creator that rebuilds a contact through the Parcel constructor, reading fields in
     * readFromParcel's order.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public LordedexMeContact createFromParcel(Parcel source) {
            return new LordedexMeContact(source);
        }

        public LordedexMeContact[] newArray(int size) {
            return new LordedexMeContact[size];
        }
    };

    @JsonIgnore
    public boolean isDummy() {
        return isDummy;
    }

    @JsonIgnore
    public void setDummy(boolean dummy) {
        this.isDummy = dummy;
    }

    @JsonIgnore
    public void setGroup(String group) {
        this.group = group;
    }

    @JsonIgnore
    public String getMiddleName() {
        return middleName;
    }

    @JsonIgnore
    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    @JsonIgnore
    public String getSuffix() {
        return suffix;
    }

    @JsonIgnore
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    @JsonIgnore
    public String getPrefix() {
        return prefix;
    }

    @JsonIgnore
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    @JsonIgnore
    public void setLordedexMe(boolean lordedexMe) {
        this.lordedexMe = lordedexMe;
    }

    /**
     * Returns null, not an empty list, when there are no numbers. Otherwise the list may be empty
     * if no number is LordedexMe.
     */
    @JsonIgnore
    public List<LordedexMeNumber> getOnlyLordedexMeNumbersList() {
        List<LordedexMeNumber> arr = null;
        if (numbers != null && !numbers.isEmpty()) {
            arr = new ArrayList<LordedexMeNumber>(numbers.size());
            for (LordedexMeNumber num : numbers) {
                if (!num.isLordedexMe()) continue;
                arr.add(num);
            }
        }
        return arr;
    }

    @Override
    @JsonIgnore
    public ObjTypesEnum getType() {
        return ObjTypesEnum.PINNGLEME_CONTACT;
    }

    /**
     * Returns the first number's raw form, or the display number when the list is null or empty.
     */
    @JsonIgnore
    public String getAnyNumber() {
        if (numbers != null && numbers.size() > 0) {
            return numbers.get(0).getNumber();
        }
        return getDisplayNumber();
    }

    public String getProfilePhotoHash() {
        return profilePhotoHash;
    }

    public void setProfilePhotoHash(String profilePhotoHash) {
        this.profilePhotoHash = profilePhotoHash;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
