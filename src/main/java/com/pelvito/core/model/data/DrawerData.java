/*
 * Plain holder of one drawer entry's values, read through getters and written through setters,
 * with no logic of its own.
 */
package com.pelvito.core.model.data;

/**
 * One row of the left drawer: a menu entry joined with its title in the installation's language.
 */
public class DrawerData {

    /**
     * Numbers start at 0 and texts as empty strings, so a field whose setter never ran returns
     * that value rather than null.
     */
    private int idMun = 0;
    private int idMenu = 0;
    /**
     * type and idNativo are plain numbers here; nothing in this class checks their range.
     */
    private int type = 0;
    private int idNativo = 0;
    private String title = "";
    private String icon = "";
    private String url = "";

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIdNativo() {
        return idNativo;
    }

    public void setIdNativo(int idNativo) {
        this.idNativo = idNativo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
}
