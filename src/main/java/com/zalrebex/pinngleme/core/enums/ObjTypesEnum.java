/*
 * Enumerates entry kinds, from section titles and headers to contacts, messages, media entries and
 * system messages, each with a fixed integer code from 0 to 13 that getOrdinal returns.
 * Implementing ObjectType lets these constants be passed wherever that interface is expected.
 */
package com.zalrebex.pinngleme.core.enums;

import com.zalrebex.pinngleme.core.utils.ObjectType;
import com.fasterxml.jackson.annotation.JsonIgnore;

public enum ObjTypesEnum implements ObjectType {
    TITLE_CHAT_CONTACTS(0),
    CHAT_CONTACTS(1),
    TITLE_OTHER_CONTACTS(2),
    PINNGLEME_NUMBER(3),
    PINNGLEME_CONTACT(4),
    TITLE_MESSAGES(5),
    PINNGLEME_MESSAGE(6),
    LIST_HEADER(7),
    SECTION_ABC(8),
    PHOTO_ENTRY(9),
    VIDEO_ENTRY(10),
    ALBUM_ENTRY(11),
    ADD_NEW_ITEM(12),
    SYSTEM_MESSAGE(13);

    private final int ordinal;

    ObjTypesEnum(int ordinal)  {
        this.ordinal=ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }

    @JsonIgnore
    public ObjTypesEnum getType()  {
       return  this;
    }
}
