/*
 * Holds an id and a display name for one entry in a share list, both plain strings that start
 * null.
 */
package com.zalrebex.pinngleme.core.model.http;

public class VkShareLIstItem {
    private String vkId;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVkId(String vkId) {
        this.vkId = vkId;
    }

    public String getVkId() {
        return vkId;
    }
}
