/*
 * Carries a user's registration state, a balance check and a details text, set through the
 * three-argument constructor or through the setters.
 */
package com.zalrebex.pinngleme.core.model.http;

public class LordedexMeRegUser {

    private String details;
    /**
     * Boolean wrappers rather than primitives, so each flag can be null as well as true or false;
     * callers unboxing them must handle null.
     */
    private Boolean hasEnoughBalance;
    private Boolean isRegistered;

    public LordedexMeRegUser() {
    }

    public LordedexMeRegUser(Boolean isRegistered, Boolean hasEnoughBalance, String details) {
        this.isRegistered = isRegistered;
        this.hasEnoughBalance = hasEnoughBalance;
        this.details = details;
    }

    public Boolean getIsRegistered() {
        return isRegistered;
    }

    public void setIsRegistered(Boolean registered) {
        this.isRegistered = registered;
    }

    public Boolean getHasEnoughBalance() {
        return hasEnoughBalance;
    }

    public void setHasEnoughBalance(Boolean hasEnoughBalance) {
        this.hasEnoughBalance = hasEnoughBalance;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
