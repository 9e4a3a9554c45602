package com.zalrebex.pinngleme.core.model.stickers;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.HashMap;
import java.util.Map;

/**
 * Localized name of a sticker bucket, read from its JSON title: each property is a language code
 * ("en", "ru" ... or "default") whose value is the name in that language.
 */
public class StickerName {
    private Map<String, String> localeMap = new HashMap<>();

    public Map<String, String> getLocaleMap() {
        return localeMap;
    }

    @JsonAnySetter
    public void setLocaleName(String languageCode, String name) {
        localeMap.put(languageCode, name);
    }
}
