package com.zalrebex.pinngleme.core.model.registr;

/**
 * The registered user's id and password, stored in the legacy users table.
 */
public class RegistrationInfo {

    private String userId;
    private String password;
    private int isGeneratedPassword;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getIsGeneratedPassword() {
        return isGeneratedPassword;
    }

    public void setIsGeneratedPassword(int isGeneratedPassword) {
        this.isGeneratedPassword = isGeneratedPassword;
    }

}
