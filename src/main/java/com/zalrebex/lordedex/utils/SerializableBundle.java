/*
 * Wraps a single Serializable value in a Serializable holder, and getData returns that value.
 */
package com.zalrebex.lordedex.utils;

import java.io.Serializable;

public class SerializableBundle<Type extends Serializable> implements Serializable {

    private Type data;

    public SerializableBundle(Type data) {
        this.data = data;
    }

    public Type getData() {
        return data;
    }
}
