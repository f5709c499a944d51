/*
 * Plain getter and setter holder; several objects with the same idMenu and different lng values
 * hold one entry's titles in several languages.
 */
package com.pelvito.core.model.data;

/**
 * Title of a menu entry in one language.
 */
public class MenuItemData {

    /**
     * Fields start at 0 and empty text.
     */
    private int idMenu = 0;
    private String title = "";
    private String lng = "";

    public int getIdMenu() {
        return idMenu;
    }

    public void setIdMenu(int idMenu) {
        this.idMenu = idMenu;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
