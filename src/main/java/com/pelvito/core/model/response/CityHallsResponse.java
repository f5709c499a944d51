/*
 * Mutable holder for a response made of an integer ID, a TOKEN string, an integer MunID and an
 * untyped list, which start as 0, an empty string, 0 and an empty ArrayList.
 */
package com.pelvito.core.model.response;

import java.util.ArrayList;

public class CityHallsResponse {
    private int ID = 0;
    private String TOKEN = "";
    private int MunID = 0;
    private ArrayList<Object> MunLst = new ArrayList<>();


    public int getID(){
        return ID;
    }
    public void setID(int ID){
        this.ID =ID;
    }

    public String getTOKEN(){
        return TOKEN;
    }
    public void setTOKEN(String TOKEN){
        this.TOKEN =TOKEN;
    }

    public int getMunID(){
        return MunID;
    }
    public void setMunID(int MunID){
        this.MunID =MunID;
    }

    public ArrayList<Object> getMunLst(){
        return MunLst;
    }
    /**
     * Keeps a reference to the caller's list, so later changes made through either reference are
     * shared, and null is accepted.
     */
    public void setMunLst(ArrayList<Object> MunLst){
        this.MunLst =MunLst;
    }
}
