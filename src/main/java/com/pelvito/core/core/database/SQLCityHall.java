/*
 * Keeps the municipality list, keyed by id, province id and language, in the cityhall table and
 * answers the queries made on it: the languages offered for a municipality, all municipalities in
 * one language and one municipality's description. Server data comes in through insertFromServer,
 * an upsert of every record, or updateFromServer, which acts on each record's register type. Both
 * wrap their writes in one transaction and use getTotal to choose between the private update and
 * insert helpers on the shared db handle.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.core.ws_enumerados.WS_TipoMunicipio;
import com.pelvito.core.model.data.CityHallData;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SQLCityHall {

    /**
     * The primary key spans id, id_prov and idioma, so one municipality id may hold several rows,
     * one per province and language pair.
     */
    public static final String tabla = "create table cityhall (id integer, " +
            "id_prov integer, " +
            "description varchar(256), " +
            "idioma varchar(5), " +
            "PRIMARY KEY (id, id_prov, idioma))";

    private SQLiteDatabase db;

    public SQLCityHall(Context ctx) {
        RotacodeAppDB raDB = RotacodeAppDB.getInstance(ctx);
        db = raDB.getWritableDatabase(ctx.getResources().getString(R.string.pwd_database));
    }

    /**
     * Returns the languages stored for a municipality, sorted case-insensitively through UPPER. No
     * rows give an empty array, while a caught failure gives null. A language present under two
     * province ids is listed twice.
     */
    public String[] readAllLanguages(int idMunicipio) {
        String listIdiomas[] = null;
        Cursor cursor = null;
        try {
            String query = "SELECT idioma FROM cityhall WHERE id = " + idMunicipio + " ORDER BY UPPER(idioma) ASC";
            cursor = db.rawQuery(query, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                listIdiomas = new String[cursor.getCount()];
                int cnt = 0;
                do {
                    listIdiomas[cnt] = cursor.getString(0);
                    cnt++;
                } while (cursor.moveToNext());
            } else {
                listIdiomas = new String[0];
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("ReadAll", "Error: " + e.getMessage());
        }
        return listIdiomas;
    }

    /**
     * Returns id and description of every municipality in the language, sorted case-insensitively
     * by description; the province id is not read. Unlike readAllLanguages, an empty result is
     * null rather than an empty array.
     */
    public CityHallData[] readAllCityHalls(String idioma) {
        CityHallData[] cityHallData = null;
        Cursor cursor = null;
        try {
            String query = "SELECT id, description FROM cityhall WHERE idioma = ? ORDER BY UPPER(description) ASC";
            cursor = db.rawQuery(query, new String[]{String.valueOf(idioma)});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                cityHallData = new CityHallData[cursor.getCount()];
                int cnt = 0;
                do {
                    CityHallData cityHall = new CityHallData();
                    cityHall.setIdMunicipio(Integer.parseInt(cursor.getString(0)));
                    cityHall.setDescMunicipio(cursor.getString(1));
                    cityHallData[cnt] = cityHall;
                    cnt++;
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            Log.e("ReadAll", "Error: " + e.getMessage());
        }
        return cityHallData;
    }

    /**
     * If several province rows share the id and language, only the first returned row is used; no
     * match gives null.
     */
    public CityHallData readDetailCityHall(int idMunicipio, String idioma) {
        CityHallData data = null;
        Cursor cursor = null;
        try {
            String query = "SELECT id, description FROM cityhall WHERE idioma = ? AND id = " + idMunicipio;
            cursor = db.rawQuery(query, new String[]{String.valueOf(idioma)});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                data = new CityHallData();
                data.setIdMunicipio(Integer.parseInt(cursor.getString(0)));
                data.setDescMunicipio(cursor.getString(1));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("ReadAll", "Error: " + e.getMessage());
        }
        return data;
    }

    /**
     * With a record, counts rows matching all three key columns, so the result is 0 or 1; with
     * null, counts every row. A caught failure gives 0.
     */
    public int getTotal(CityHallData cityHall) {
        int total = 0;
        Cursor cursor = null;
        try {
            if (cityHall != null) {
                String[] columns = {"id", "id_prov", "idioma"};
                String[] parameters = {String.valueOf(cityHall.getIdMunicipio()), String.valueOf(cityHall.getIdProvincia()), String.valueOf(cityHall.getIdioma())};
                cursor = db.query("cityhall", columns, "id=? AND id_prov=? AND idioma=?", parameters, null, null, null);
                total = cursor.getCount();
                cursor.close();
            } else {
                String[] columns = {"id"};
                cursor = db.query("cityhall", columns, null, null, null, null, null);
                total = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("CityHall ", "Error: " + e.getMessage());
        }
        return total;
    }

    /**
     * Null entries are skipped. A throw anywhere skips setTransactionSuccessful, so endTransaction
     * rolls the whole batch back.
     */
    public void insertFromServer(ArrayList<CityHallData> arrayList) {
        db.beginTransaction();
        try {
        for (int i = 0; i < arrayList.size(); i++) {
            CityHallData data = arrayList.get(i);
            if (null != data) {
                if (getTotal(data) > 0) {
                    updateData(data);
                } else {
                    insertData(data);
                }
            }
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateFromServer(ArrayList<CityHallData> arrayList) {
        db.beginTransaction();
        try {
        for (int i = 0; i < arrayList.size(); i++) {
            CityHallData data = arrayList.get(i);
            if (null != data) {
                // Deletion is checked first and needs no existence test, since deleting a missing
                // row changes nothing.
                if (data.getRegType() == WS_TipoMunicipio.MUNICIPIO_ELIMINADO.getValue()) {
                    deleteData(data);
                } else {
                    // An existing row is rewritten only for modified or new records. A missing row
                    // is inserted only for a new record. Any other case changes nothing.
                    if (getTotal(data) > 0) {
                        if (data.getRegType() == WS_TipoMunicipio.MUNICIPIO_MODIFICADO.getValue() ||
                                data.getRegType() == WS_TipoMunicipio.MUNICIPIO_NUEVO.getValue()) {
                            updateData(data);
                        }
                    } else {
                        if (data.getRegType() == WS_TipoMunicipio.MUNICIPIO_NUEVO.getValue()) {
                            insertData(data);
                        }
                    }
                }
            }
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only the description changes; the three key columns select the row.
     */
    private void updateData(CityHallData data) {
        ContentValues newValues = new ContentValues();
        newValues.put("description", data.getDescMunicipio());
        String[] whereClause = {String.valueOf(data.getIdMunicipio()), String.valueOf(data.getIdProvincia()), String.valueOf(data.getIdioma())};
        db.update("cityhall", newValues, "id=? AND id_prov=? AND idioma=?", whereClause);
    }

    private void insertData(CityHallData data) {
        ContentValues newValues = new ContentValues();
        newValues.put("id", data.getIdMunicipio());
        newValues.put("id_prov", data.getIdProvincia());
        newValues.put("description", data.getDescMunicipio());
        newValues.put("idioma", data.getIdioma());
        // replace overwrites any row with the same three key values instead of failing on the
        // primary key.
        db.replace("cityhall", null, newValues);
    }

    private void deleteData(CityHallData data) {
        // Only the id is matched, so deleting one record removes that municipality for every
        // province and language. Example: id 12 stored in two languages loses both rows.
        String[] whereClause = {String.valueOf(data.getIdMunicipio())};
        db.delete("cityhall", "id=?", whereClause);
    }
}
