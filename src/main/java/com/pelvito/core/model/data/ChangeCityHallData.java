/*
 * Holds an ID, a MunID and two dates kept as strings, not as the long dateUpdate values the
 * category and service holders use, so comparing them needs a conversion first.
 */
package com.pelvito.core.model.data;

public class ChangeCityHallData {

    private int ID;
    private int MunID;
    private String date_cats;
    private String date_serv;

    public ChangeCityHallData(){
        this.ID = 0;
        this.MunID = 0;
        this.date_cats = "";
        this.date_serv = "";
    }

    public ChangeCityHallData(int ID, int MunID, String date_cats, String date_serv){
        this.ID = ID;
        this.MunID = MunID;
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
     * The parameter differs from the field only in case, so this assignment reaches the field;
     * renaming it to MunID would make it assign to itself.
     */
    public void setMunID(int munID) {
        MunID = munID;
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
