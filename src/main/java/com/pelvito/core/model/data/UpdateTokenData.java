/*
 * Pairs an int ID with a Token string, defaulting to 0 and "".
 */
package com.pelvito.core.model.data;

public class UpdateTokenData {

    private int ID;
    private String Token;

    public UpdateTokenData() {
        ID = 0;
        Token = "";
    }

    public UpdateTokenData(int ID, String Token) {
        this.ID = ID;
        this.Token = Token;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getToken() {
        return Token;
    }

    /**
     * The parameter shares the field's exact name, so this is needed; without it the parameter
     * would be assigned to itself.
     */
    public void setToken(String Token) {
        this.Token = Token;
    }

}
