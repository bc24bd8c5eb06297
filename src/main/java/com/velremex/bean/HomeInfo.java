/*
 * Serializable container grouping a version record, advertisements, convoke beans, journeys, road
 * books, a JourneyParam and four raw JSON strings. The four lists are final and start empty. The
 * add methods skip null entries, and the getters return the live lists, so callers can also change
 * them directly.
 */
package com.velremex.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeInfo implements Serializable {
    /**
     * Like param and the JSON strings, this stays null until its setter is called.
     */
    private VersionInfo version;
    private final List<AdvertiseBean> advertises = new ArrayList<AdvertiseBean>();
    private final List<ConvokeBean> convokeBeans = new ArrayList<ConvokeBean>();
    private final List<Journey> journeys = new ArrayList<Journey>();
    /**
     * Holds Journey objects like journeys but is filled only through addRoadBook.
     */
    private final List<Journey> roadBooks = new ArrayList<Journey>();
    private JourneyParam param;
    /**
     * These strings are stored as given and never parsed here. Nothing ties each one to the list
     * it sits beside.
     */
    private String adJson;
    private String convokeJson;
    private String journeyJson;
    private String rbJson;
    
    public VersionInfo getVersion() {
        return version;
    }

    public void setVersion(VersionInfo version) {
        this.version = version;
    }

    public List<AdvertiseBean> getAdvertises() {
        return advertises;
    }

    public void addAdvertise(AdvertiseBean advertise) {
        if (advertise != null) {
            this.advertises.add(advertise);
        }
    }
    public List<ConvokeBean> getConvokeBeans() {
        return convokeBeans;
    }

    public void addConvokeBean(ConvokeBean bean) {
        if (bean != null) {
            this.convokeBeans.add(bean);
        }
    }
    public List<Journey> getJourneys() {
        return journeys;
    }

    public void addJourney(Journey journey) {
        if (journey != null) {
            this.journeys.add(journey);
        }
    }

    public List<Journey> getRoadBooks() {
        return roadBooks;
    }

    public void addRoadBook(Journey roadBook) {
        if (roadBook != null) {
            this.roadBooks.add(roadBook);
        }
    }

    public JourneyParam getParam() {
        return param;
    }
    
    public void setParam(JourneyParam param) {
        this.param = param;
    }

    public String getAdJson() {
        return adJson;
    }

    public void setAdJson(String adJson) {
        this.adJson = adJson;
    }

    public String getConvokeJson() {
        return convokeJson;
    }

    public void setConvokeJson(String convokeJson) {
        this.convokeJson = convokeJson;
    }

    public String getJourneyJson() {
        return journeyJson;
    }

    public void setJourneyJson(String journeyJson) {
        this.journeyJson = journeyJson;
    }

    public String getRbJson() {
        return rbJson;
    }

    public void setRbJson(String rbJson) {
        this.rbJson = rbJson;
    }
}
