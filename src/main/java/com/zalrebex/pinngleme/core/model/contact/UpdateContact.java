package com.zalrebex.pinngleme.core.model.contact;

import java.util.List;

/**
 * A contact as the backend's saveContacts takes and returns it.
 */
public class UpdateContact {

    private Long extId;
    private String firstName;
    private String lastName;
    private List<String> numbers;

    public Long getExtId() {
        return extId;
    }

    public void setExtId(Long extId) {
        this.extId = extId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public List<String> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<String> numbers) {
        this.numbers = numbers;
    }

}
