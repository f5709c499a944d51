/*
 * Holds one translated title and description of a category; ChangeCityHallService fills it field
 * by field from an item row.
 */
package com.pelvito.core.model.data;

/**
 * Title and description of a category in one language.
 */
public class CategoryItemData {

    /**
     * Id of the category that the text belongs to; 0 and the empty strings remain until a setter
     * runs.
     */
    private int idCat = 0;
    private String title = "";
    private String description = "";
    private String lng = "";

    public int getIdCat() {
        return idCat;
    }

    public void setIdCat(int idCat) {
        this.idCat = idCat;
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
