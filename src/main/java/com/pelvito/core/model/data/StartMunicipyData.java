/*
 * Holds an ID, a MunID and three dates kept as strings, date_menu, date_cats and date_serv, one
 * more than ChangeCityHallData, which lacks date_menu. All fields default to 0 or empty text.
 */
package com.pelvito.core.model.data;

public class StartMunicipyData {

    private int ID;
    private int MunID;
    private String date_menu;
    private String date_cats;
    private String date_serv;

    public StartMunicipyData(){
        this.ID = 0;
        this.MunID = 0;
        this.date_menu = "";
        this.date_cats = "";
        this.date_serv = "";
    }

    /**
     * Stores the three date strings as given, with no parsing or checking.
     */
    public StartMunicipyData(int ID, int MunID, String date_menu, String date_cats, String date_serv){
        this.ID = ID;
        this.MunID = MunID;
        this.date_menu = date_menu;
        this.date_cats = date_cats;
        this.date_serv = date_serv;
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

    /**
     * munID differs from the field MunID only in case, so the plain assignment targets the field.
     */
    public void setMunID(int munID) {
        MunID = munID;
    }

    public String getDate_menu() {
        return date_menu;
    }

    public void setDate_menu(String date_menu) {
        this.date_menu = date_menu;
    }

    public String getDate_cats() {
        return date_cats;
    }

    public void setDate_cats(String date_cats) {
        this.date_cats = date_cats;
    }

    public String getDate_serv() {
        return date_serv;
    }

    public void setDate_serv(String date_serv) {
        this.date_serv = date_serv;
    }
}
