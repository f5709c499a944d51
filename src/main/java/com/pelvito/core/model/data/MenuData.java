/*
 * Holds one menu row: idNativo, idMun, idMenu, order, type, icon, url, a long dateUpdate and
 * regType, with getters and setters only. Lists of it are passed by the configuration,
 * initialization and start-up callbacks.
 */
package com.pelvito.core.model.data;

public class MenuData {

    private int idNativo;
    private int idMun;
    private int idMenu;
    private int order;
    private int type;
    private String icon;
    private String url;
    private long dateUpdate;
    private int regType;


    /**
     * regType starts at -1 here, while CategoryData and ServiceData start theirs at 0; idNativo is
     * not set, so it keeps the Java default of 0.
     */
    public MenuData(){
        idMun = 0;
        idMenu = 0;
        order = 0;
        type = 0;
        icon = "";
        url = "";
        dateUpdate = 0;
        regType = -1;

    }

    /**
     * regType and idNativo are not parameters, so both stay 0: a menu built this way has regType 0
     * whereas the no-arg constructor gives -1, and a caller needing another value must call
     * setRegType.
     */
    public MenuData(int idMun, int idMenu, int order, int type, String icon, String url, long dateUpdate){
        this.idMun = idMun;
        this.idMenu = idMenu;
        this.order = order;
        this.type = type;
        this.icon = icon;
        this.url = url;
        this.dateUpdate = dateUpdate;
    }

    public int getIdMun() {
        return idMun;
    }

    public void setIdMun(int idMun) {
        this.idMun = idMun;
    }

    public int getIdMenu() {
        return idMenu;
    }

    public void setIdMenu(int idMenu) {
        this.idMenu = idMenu;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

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

    public int getIdNativo() { return idNativo; }

    public void setIdNativo(int idNativo) { this.idNativo = idNativo; }
}
