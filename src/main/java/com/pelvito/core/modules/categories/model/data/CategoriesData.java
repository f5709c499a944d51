/*
 * Mutable record for one category, holding an integer id plus title, icon, description and URL
 * strings. The no-argument constructor starts from 0 and empty strings. The full constructor and
 * the setters store whatever they receive, null included, without checks.
 */
package com.pelvito.core.modules.categories.model.data;

public class CategoriesData {


    private int categoriesId;
    private String categoriesTitle;
    private String categoriesIcon;
    private String categoriesDescription;
    private String categoriesUrl;

    /**
     * Empty strings rather than null let callers use the text getters without a null check until
     * some caller stores a null.
     */
    public CategoriesData (){
        this.categoriesId = 0;
        this.categoriesTitle = "";
        this.categoriesIcon = "";
        this.categoriesDescription = "";
        this.categoriesUrl = "";
    }


    /**
     * Arguments follow field order: id, title, icon, description, URL; every argument after the id
     * is a String, so two swapped arguments still compile.
     */
    public CategoriesData (int categoriesId, String categoriesTitle, String categoriesIcon, String categoriesDescription, String categoriesUrl) {

        this.categoriesId = categoriesId;
        this.categoriesTitle = categoriesTitle;
        this.categoriesIcon = categoriesIcon;
        this.categoriesDescription = categoriesDescription;
        this.categoriesUrl = categoriesUrl;
    }

    public int getCategoriesId(){
        return categoriesId;
    }
    public void setCategoriesId(int categoriesId ){
        this.categoriesId =categoriesId;
    }

    public String getCategoriesTitle(){
        return categoriesTitle;
    }
    public void setCategoriesTitle(String categoriesTitle ){
        this.categoriesTitle =categoriesTitle;
    }

    public String getCategoriesIcon(){
        return categoriesIcon;
    }
    public void setCategoriesIcon(String categoriesIcon ){
        this.categoriesIcon =categoriesIcon;
    }

    public String getCategoriesDescription(){
        return categoriesDescription;
    }
    public void setCategoriesDescription(String categoriesDescription ){
        this.categoriesDescription =categoriesDescription;
    }

    public String getCategoriesUrl(){
        return categoriesUrl;
    }
    public void setCategoriesUrl(String categoriesUrl ){
        this.categoriesUrl =categoriesUrl;
    }
}
