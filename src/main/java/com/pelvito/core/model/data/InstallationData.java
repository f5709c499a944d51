/*
 * Describes one installation with two int identifiers and nine strings: Lng, Noti, appID, appType,
 * DispoType, Dispo, OS, OSVER and Screen. It reaches callers through the city halls callback,
 * alongside the city hall list and a separate token string.
 */
package com.pelvito.core.model.data;

public class InstallationData {

    private int ID;
    private int MunID;
    private String Lng;
    private String Noti;
    private String appID;
    private String appType;
    private String DispoType;
    private String Dispo;
    private String OS;
    private String OSVER;
    private String Screen;

    /**
     * Every string starts as "" and both ids as 0, so a fresh instance returns no null from a
     * getter until a setter or the full constructor stores one.
     */
    public InstallationData(){
        this.ID = 0;
        this.MunID = 0;
        this.Lng = "";
        this.Noti = "";
        this.appID = "";
        this.appType = "";
        this.DispoType = "";
        this.Dispo ="";
        this.OS = "";
        this.OSVER = "";
        this.Screen = "";
    }

    /**
     * Nine String parameters follow the two ints in field order; swapped strings still compile, so
     * callers must keep this order. No value is checked or trimmed.
     */
    public InstallationData(int ID, int MunID, String Lng, String Noti, String appID, String appType, String DispoType, String Dispo, String OS, String OSVER, String Screen){
        this.ID = ID;
        this.MunID = MunID;
        this.Lng = Lng;
        this.Noti = Noti;
        this.appID = appID;
        this.appType = appType;
        this.DispoType = DispoType;
        this.Dispo = Dispo;
        this.OS = OS;
        this.OSVER = OSVER;
        this.Screen = Screen;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getMunID() {
        return MunID;
    }

    public void setMunID(int munID) {
        MunID = munID;
    }

    public String getLng() {
        return Lng;
    }

    public void setLng(String lng) {
        Lng = lng;
    }

    public String getNoti() {
        return Noti;
    }

    public void setNoti(String noti) {
        Noti = noti;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getDispoType() {
        return DispoType;
    }

    /**
     * These capitalised fields are set without this because the parameter name differs in case;
     * setOS and setOSVER use this because their parameter names match the fields exactly.
     */
    public void setDispoType(String dispoType) {
        DispoType = dispoType;
    }

    public String getDispo() {
        return Dispo;
    }

    public void setDispo(String dispo) {
        Dispo = dispo;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getOSVER() {
        return OSVER;
    }

    public void setOSVER(String OSVER) {
        this.OSVER = OSVER;
    }

    public String getScreen() {
        return Screen;
    }

    public void setScreen(String screen) {
        Screen = screen;
    }
}
