/*
 * Holds a translated title and description of a service; ChangeCityHallService builds one for each
 * item row.
 */
package com.pelvito.core.model.data;

/**
 * Title and description of a service in one language.
 */
public class ServiceItemData {

    /**
     * Id of the service that the text belongs to, taken from position 0 of the row; 0 and the
     * empty strings remain until a setter runs.
     */
    private int idServ = 0;
    private String title = "";
    private String description = "";
    private String lng = "";

    public int getIdServ() {
        return idServ;
    }

    public void setIdServ(int idServ) {
        this.idServ = idServ;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
