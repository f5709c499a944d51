/*
 * Plain holder for one municipality row; CityHallsService fills it from positions 0 to 4 of a
 * MunLst row.
 */
package com.pelvito.core.model.data;

/**
 * A municipality in one language, as the backend lists it. regType tells new, modified and deleted rows apart (WS_TipoMunicipio).
 */
public class CityHallData {

    /**
     * Every field starts at 0 or as empty text, so a field whose setter never runs reads that
     * value.
     */
    private int idProvincia = 0;
    private int idMunicipio = 0;
    private String descMunicipio = "";
    private String idioma = "";
    /**
     * Stays 0 when the source row has no fifth cell or a null one, as CityHallsService shows.
     */
    private int regType = 0;

    public int getIdProvincia() {
        return idProvincia;
    }

    public void setIdProvincia(int idProvincia) {
        this.idProvincia = idProvincia;
    }

    public int getIdMunicipio() {
        return idMunicipio;
    }

    public void setIdMunicipio(int idMunicipio) {
        this.idMunicipio = idMunicipio;
    }

    public String getDescMunicipio() {
        return descMunicipio;
    }

    public void setDescMunicipio(String descMunicipio) {
        this.descMunicipio = descMunicipio;
    }

    public String getIdioma() {
        return idioma;
    }

    public void setIdioma(String idioma) {
        this.idioma = idioma;
    }

    public int getRegType() {
        return regType;
    }

    public void setRegType(int regType) {
        this.regType = regType;
    }
}
