/*
 * Carries system settings as plain strings, namely a version, an open API address and an IM host
 * and port, along with a list of logo images; unlike the table beans it has no table annotation.
 */
package com.velremex.bean;

import java.util.ArrayList;
import java.util.List;

public class SystemInfo {
    private String version;
    private String openapiURL;
    private String imHost;
    private String imPort;
    private final List<ImageBean> logos = new ArrayList<ImageBean>();


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOpenapiURL() {
        return openapiURL;
    }

    public void setOpenapiURL(String openapiURL) {
        this.openapiURL = openapiURL;
    }

    public String getImHost() {
        return imHost;
    }

    public void setImHost(String imHost) {
        this.imHost = imHost;
    }

    public String getImPort() {
        return imPort;
    }

    public void setImPort(String imPort) {
        this.imPort = imPort;
    }

    /**
     * Returns the live list; only addLogo skips null entries.
     */
    public List<ImageBean> getLogos() {
        return logos;
    }

    public void addLogo(ImageBean bean) {
        if (bean != null) {
            logos.add(bean);
        }
    }
}
