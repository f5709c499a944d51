/*
 * Immutable row for the categories list: every value comes through the constructor, and only
 * getters read it back.
 */
package com.pelvito.core.modules.categories.model.item;

/**
 * One row of the categories list in the right drawer.
 */
public class CategoriesItemList {

    private int id;
    private String title;
    private String descriptionShort;
    private String image;
    /**
     * Passed in by the caller; this class neither counts nor checks it.
     */
    private int totalServices;
    /**
     * Kept as given, possibly null; no field has a default.
     */
    private String url;

    public CategoriesItemList(int id, String title, String descriptionShort, String image, int totalServices, String url) {
        this.id = id;
        this.title = title;
        this.descriptionShort = descriptionShort;
        this.image = image;
        this.totalServices = totalServices;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public String getImage() {
        return image;
    }

    public int getTotalServices() {
        return totalServices;
    }

    public String getUrl() {
        return url;
    }
}
