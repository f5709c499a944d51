/*
 * Holds one service as a plain mutable record: an id, a title, an icon, a description, a url, a
 * security number and a loaded number. The no-argument constructor starts every string empty and
 * every number at 0, so the getters return no null until a setter or the full constructor stores
 * one. The full constructor stores its arguments exactly as given, nulls included. Each field has
 * a getter and a setter that check nothing.
 */
package com.pelvito.core.modules.services.model.data;

public class ServicesData {

    private int servicesId ;
    private String servicesTitle ;
    private String servicesIcon ;
    private String servicesDescription ;
    private String servicesUrl ;
    private int servicesSecurity ;
    private int servicesLoaded ;

    // ************************************************************************
    // CONSTRUCTOR

    public ServicesData() {

        // These defaults give a record that exists before any data arrives, with empty strings
        // that string operations can use without null checks.
        this.servicesId = 0 ;
        this.servicesTitle = "" ;
        this.servicesIcon = "" ;
        this.servicesDescription = "" ;
        this.servicesUrl = "" ;
        this.servicesSecurity = 0 ;
        this.servicesLoaded = 0 ;
    }

    /**
     * No argument is checked, so out-of-range numbers and null strings are kept as they are.
     */
    public ServicesData(int servicesId, String servicesTitle, String servicesIcon, String servicesDescription, String servicesUrl, int servicesSecurity, int servicesLoaded) {

        this.servicesId = servicesId ;
        this.servicesTitle = servicesTitle ;
        this.servicesIcon = servicesIcon ;
        this.servicesDescription = servicesDescription ;
        this.servicesUrl = servicesUrl ;
        this.servicesSecurity = servicesSecurity ;
        this.servicesLoaded = servicesLoaded ;
    }

    // ************************************************************************
    // METODOS GET Y SET

    public int getServicesId() {
        return servicesId;
    }
    public void setServicesId(int servicesId) {
        this.servicesId = servicesId;
    }

    public String getServicesTitle() {
        return servicesTitle;
    }
    public void setServicesTitle(String servicesTitle) {
        this.servicesTitle = servicesTitle;
    }

    public String getServicesIcon() {
        return servicesIcon;
    }
    public void setServicesIcon(String servicesIcon) {
        this.servicesIcon = servicesIcon;
    }

    public String getServicesDescription() {
        return servicesDescription;
    }
    public void setServicesDescription(String servicesDescription) {
        this.servicesDescription = servicesDescription;
    }

    public String getServicesUrl() {
        return servicesUrl;
    }
    public void setServicesUrl(String servicesUrl) {
        this.servicesUrl = servicesUrl;
    }

    public int getServicesSecurity() {
        return servicesSecurity;
    }
    public void setServicesSecurity(int servicesSecurity) {
        this.servicesSecurity = servicesSecurity;
    }

    public int getServicesLoaded() {
        return servicesLoaded;
    }
    public void setServicesLoaded(int servicesLoaded) {
        this.servicesLoaded = servicesLoaded;
    }
}
