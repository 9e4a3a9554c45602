package com.zalrebex.pinngleme.core.model;

/**
 * What the remote side of a call told about its device.
 */
public class LordedexMeDeviceInfo {

    private String model;
    private String os;
    private String version;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
