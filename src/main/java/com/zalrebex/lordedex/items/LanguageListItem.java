package com.zalrebex.lordedex.items;

/**
 * One language the server offers: its code and its name.
 */
public class LanguageListItem {
    private String code;
    private String language;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
