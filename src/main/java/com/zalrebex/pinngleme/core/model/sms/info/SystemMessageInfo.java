package com.zalrebex.pinngleme.core.model.sms.info;

import com.zalrebex.pinngleme.core.model.sms.enums.SystemMsgInfoType;

/**
 * The JSON msgInfo of a system message: its kind.
 */
public class SystemMessageInfo {

    private SystemMsgInfoType enumType;

    public SystemMsgInfoType getEnumType() {
        return enumType;
    }

    public void setEnumType(SystemMsgInfoType enumType) {
        this.enumType = enumType;
    }

}
