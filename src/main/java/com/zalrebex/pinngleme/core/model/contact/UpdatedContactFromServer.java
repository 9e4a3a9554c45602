package com.zalrebex.pinngleme.core.model.contact;

import java.util.List;

/**
 * A contact as the backend's saveContacts2 takes and returns it.
 */
public class UpdatedContactFromServer {

    private long id;
    private String firstName;
    private String lastName;
    private List<UpdatedContactNumber> numbers;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public List<UpdatedContactNumber> getNumbers() {
        return numbers;
    }

    public void setNumbers(List<UpdatedContactNumber> numbers) {
        this.numbers = numbers;
    }

    public UpdatedContactFromServer() {
    }

    public UpdatedContactFromServer(long id, String firstName, String lastName, List<UpdatedContactNumber> numbers) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.numbers = numbers;
    }

}
