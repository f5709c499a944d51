/*
 * Holds withCat, a logo string, a color string and nAvisos; the nAvisos callback carries a single
 * int of the same name, which setNAvisos can store alone.
 */
package com.pelvito.core.model.data;

public class ParamsData {

    private int withCat;
    private String logo;
    private String color;
    /**
     * The initializer gives -1, which the no-arg constructor keeps since it never touches nAvisos.
     */
    private int nAvisos = -1;

    public ParamsData(){
        withCat = 0;
        logo = "";
        color = "";
    }

    /**
     * nAvisos is an Integer unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public ParamsData(int withCat, String logo, String color, Integer nAvisos){
        this.withCat = withCat;
        this.logo = logo;
        this.color = color;
        this.nAvisos = nAvisos;
    }

    public int getWithCat() {
        return withCat;
    }

    public void setWithCat(int withCat) {
        this.withCat = withCat;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getNAvisos() { return nAvisos; }

    public void setNAvisos(int nAvisos) { this.nAvisos = nAvisos; }
}
