/*
 * Holds an ID, a MunID and the language and notification values, defaulting to 0 or empty text.
 * Noti is a String here, while the configuration callback carries its notification value as an
 * int.
 */
package com.pelvito.core.model.data;

public class ConfigData {

    private int ID;
    private int MunID;
    private String Lng;
    private String Noti;

    public ConfigData(){
        this.ID = 0;
        this.MunID = 0;
        this.Lng = "";
        this.Noti = "";
    }

    public ConfigData(int ID, int MunID, String Lng, String Noti){
        this.ID = ID;
        this.MunID = MunID;
        this.Lng = Lng;
        this.Noti = Noti;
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

    /**
     * Lng and lng differ only in case, so the unqualified name on the left is the field.
     */
    public void setLng(String lng) {
        Lng = lng;
    }

    public String getNoti() {
        return Noti;
    }

    public void setNoti(String noti) {
        Noti = noti;
    }

}
