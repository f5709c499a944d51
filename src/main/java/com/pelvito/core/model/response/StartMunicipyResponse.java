/*
 * Plain Gson target for the start answer: the municipality list sits beside the same menu,
 * category and service lists as in the initialization answer.
 */
package com.pelvito.core.model.response;

import java.util.ArrayList;

/**
 * Answer of the start POST; Gson fills it, field names are the JSON keys. Lists hold positional rows with their regType.
 */
public class StartMunicipyResponse {
    /**
     * A key absent from the JSON leaves these initial values, so the lists read as empty rather
     * than null.
     */
    private int code = 0;
    private String msg = "";
    private ArrayList<Object> params = new ArrayList<>();
    /**
     * The capital M matches the JSON key, since Gson maps by field name; renaming the field would
     * leave this list empty.
     */
    private ArrayList<Object> MunLst = new ArrayList<>();
    private ArrayList<Object> menu = new ArrayList<>();
    private ArrayList<Object> menu_items = new ArrayList<>();
    private ArrayList<Object> categories = new ArrayList<>();
    private ArrayList<Object> cat_items = new ArrayList<>();
    private ArrayList<Object> services = new ArrayList<>();
    private ArrayList<Object> serv_items = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<Object> getParams() {
        return params;
    }

    public ArrayList<Object> getMunLst() {
        return MunLst;
    }

    public ArrayList<Object> getMenu() {
        return menu;
    }

    public ArrayList<Object> getMenu_items() {
        return menu_items;
    }

    public ArrayList<Object> getCategories() {
        return categories;
    }

    public ArrayList<Object> getCat_items() {
        return cat_items;
    }

    public ArrayList<Object> getServices() {
        return services;
    }

    public ArrayList<Object> getServ_items() {
        return serv_items;
    }
}
