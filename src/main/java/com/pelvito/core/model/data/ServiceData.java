/*
 * Holds one service row: idMun, idCat, idServ, order, security, type, icon, url, a long dateUpdate
 * and regType. Lists of it are passed by the change-of-city-hall, configuration, initialization
 * and start-up callbacks, and it has only getters and setters.
 */
package com.pelvito.core.model.data;

public class ServiceData {

    private int idMun;
    private int idCat;
    private int idServ;
    private int order;
    private int security;
    private int type;
    private String icon;
    private String url;
    private long dateUpdate;
    private int regType;


    /**
     * All ints including regType start at 0 and strings at "", so regType matches CategoryData's
     * default rather than MenuData's -1.
     */
    public ServiceData(){
        idMun = 0;
        idCat = 0;
        idServ = 0;
        order = 0;
        security = 0;
        type = 0;
        icon = "";
        url = "";
        dateUpdate = 0;
        regType = 0;

    }

    /**
     * Six int parameters come first in the order idMun, idCat, idServ, order, security, type; any
     * two swapped still compile, so a misordered call stores wrong values without error. Every
     * field is set, unlike MenuData's full constructor.
     */
    public ServiceData(int idMun, int idCat, int idServ, int order, int security, int type, String icon, String url, long dateUpdate, int regType){
        this.idMun = idMun;
        this.idCat = idCat;
        this.idServ = idServ;
        this.order = order;
        this.security = security;
        this.type = type;
        this.icon = icon;
        this.url = url;
        this.dateUpdate = dateUpdate;
        this.regType = regType;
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

    public int getIdServ() {
        return idServ;
    }

    public void setIdServ(int idServ) {
        this.idServ = idServ;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getSecurity() { return security; }

    public void setSecurity(int security) { this.security = security; }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDateUpdate() { return dateUpdate; }

    public void setDateUpdate(long dateUpdate) { this.dateUpdate = dateUpdate; }

    public int getRegType() { return regType; }

    public void setRegType(int regType) { this.regType = regType; }
}
