/*
 * Row for the services list built in one constructor call; every value but loaded stays fixed
 * afterwards, and loaded can change through setLoaded.
 */
package com.pelvito.core.modules.services.model.item;

/**
 * One row of the services list. loaded is 1 once the service has been opened.
 */
public class ServicesItemList {

    private int id;
    private String title;
    private String descriptionShort;
    private String image;
    /**
     * Stored as given; this class does not interpret its values.
     */
    private int security;
    private int loaded;

    public ServicesItemList(int id, String title, String descriptionShort, String image, int security, int loaded) {
        this.id = id;
        this.title = title;
        this.descriptionShort = descriptionShort;
        this.image = image;
        this.security = security;
        this.loaded = loaded;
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

    public int getSecurity() {
        return security;
    }

    public int getLoaded() {
        return loaded;
    }

    /**
     * The only setter, so a list row can be marked after creation without building a new object.
     */
    public void setLoaded(int loaded) {
        this.loaded = loaded;
    }
}
