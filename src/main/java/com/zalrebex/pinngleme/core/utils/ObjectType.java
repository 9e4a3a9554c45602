/*
 * Lets a model object report its ObjTypesEnum kind, while Jackson leaves that getter out when
 * serializing.
 */
package com.zalrebex.pinngleme.core.utils;

import com.zalrebex.pinngleme.core.enums.ObjTypesEnum;
import com.fasterxml.jackson.annotation.JsonIgnore;

public interface ObjectType {
    @JsonIgnore
    ObjTypesEnum getType();
}
