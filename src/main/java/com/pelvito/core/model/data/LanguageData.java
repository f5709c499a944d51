/*
 * Pairs a language code with its description text; both default to "" in the no-arg constructor,
 * while the two-argument constructor stores whatever it is given, null included.
 */
package com.pelvito.core.model.data;

public class LanguageData {

    private String codeLanguage;
    private String descLanguage;


    public LanguageData(){
        codeLanguage = "";
        descLanguage = "";

    }

    public LanguageData(String codeLanguage, String descLanguage){
        this.codeLanguage = codeLanguage;
        this.descLanguage = descLanguage;
    }

    public String getCodeLanguage() {
        return codeLanguage;
    }

    public void setCodeLanguage(String codeLanguage) {
        this.codeLanguage = codeLanguage;
    }

    public String getDescLanguage() {
        return descLanguage;
    }

    public void setDescLanguage(String descLanguage) {
        this.descLanguage = descLanguage;
    }
}
