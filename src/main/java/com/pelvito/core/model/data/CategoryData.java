/*
 * Plain holder for one category row: two int identifiers, an order value, an icon string, a long
 * dateUpdate, an int regType and a url string. Lists of it are passed by the change-of-city-hall,
 * configuration, initialization and start-up callbacks, and it has no behaviour beyond getters and
 * setters.
 */
package com.pelvito.core.model.data;

public class CategoryData {

    private int idMun;
    private int idCat;
    private int order;
    private String icon;
    private long dateUpdate;
    private int regType;
    private String url;


    /**
     * Strings start as "" rather than null, so getIcon and getUrl return empty text on a fresh
     * instance; regType starts at 0 here, unlike MenuData's -1.
     */
    public CategoryData(){
        idMun = 0;
        idCat = 0;
        order = 0;
        icon = "";
        dateUpdate = 0;
        regType = 0;
        url = "";

    }

    public CategoryData(int idMun, int idCat, int order, String icon, long dateUpdate, int regType, String url){
        this.idMun = idMun;
        this.idCat = idCat;
        this.order = order;
        this.icon = icon;
        this.dateUpdate = dateUpdate;
        this.regType = regType;
        this.url = url;
    }

    public int getIdMun() {
        return idMun;
    }

    public void setIdMun(int idMun) {
        this.idMun = idMun;
    }

    public int getIdCat() {
        return idCat;
    }

    public void setIdCat(int idCat) {
        this.idCat = idCat;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getDateUpdate() { return dateUpdate; }

    public void setDateUpdate(long dateUpdate) { this.dateUpdate = dateUpdate; }

    public int getRegType() { return regType; }

    public void setRegType(int regType) { this.regType = regType; }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
