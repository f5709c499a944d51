/*
 * Stores menu entries per municipality in the menu table and builds drawer entries by joining them
 * with the language-specific titles in menu_item. Sync writes go through insertFromServer, which
 * upserts every entry, or updateFromServer, which inserts, updates or deletes depending on each
 * entry's register type; both run in one transaction and use getTotal to test for an existing key.
 * getMaxDateUpdate reports the newest stored menu_dateupdate value. All methods share the db
 * handle opened in the constructor.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.core.ws_enumerados.WS_RegTipoItemMenu;
import com.pelvito.core.model.data.DrawerData;
import com.pelvito.core.model.data.MenuData;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SQLMenu {

    /**
     * Entries are keyed by municipality and menu id together, so the same menu id may appear under
     * several municipalities.
     */
    public static final String tabla = "create table menu (menu_id_mun integer, " +
            "menu_id integer, " +
            "menu_order integer, " +
            "menu_type integer, " +
            "menu_icon varchar(256), " +
            "menu_url varchar(256), " +
            "menu_dateupdate integer, " +
            "menu_idNat integer, " +
            "PRIMARY KEY (menu_id_mun, menu_id))";

    private SQLiteDatabase db;

    public SQLMenu(Context ctx) {
        RotacodeAppDB raDB = RotacodeAppDB.getInstance(ctx);
        db = raDB.getWritableDatabase(ctx.getResources().getString(R.string.pwd_database));
    }

    /**
     * Returns entries of every municipality ordered by menu_order, or null when the table is empty
     * or a failure is caught. Numeric columns are read as strings and parsed; a NULL value makes
     * parseInt throw, which is caught and ends the read.
     */
    public MenuData[] readAllMenu() {
        MenuData[] menuData = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT menu_id_mun, menu_id, menu_order, menu_type, menu_icon, menu_url, menu_dateupdate, menu_idNat FROM menu ORDER BY menu_order ASC", null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                menuData = new MenuData[cursor.getCount()];
                int cnt = 0;
                do {
                    MenuData menu = new MenuData();
                    menu.setIdMun(Integer.parseInt(cursor.getString(0)));
                    menu.setIdMenu(Integer.parseInt(cursor.getString(1)));
                    menu.setOrder(Integer.parseInt(cursor.getString(2)));
                    menu.setType(Integer.parseInt(cursor.getString(3)));
                    menu.setIcon(cursor.getString(4));
                    menu.setUrl(cursor.getString(5));
                    menu.setDateUpdate(Integer.parseInt(cursor.getString(6)));
                    menu.setIdNativo(Integer.parseInt(cursor.getString(7)));
                    menuData[cnt] = menu;
                    cnt++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("ReadAll", "Error: " + e.getMessage());
        }
        return menuData;
    }

    /**
     * The inner join matches on menu id only: an entry with no menu_item row in the requested
     * language is left out, and the municipality is not part of the join condition. Rows come in
     * menu_order; null when nothing matches.
     */
    public DrawerData[] readAllMenuDrawer(String idioma) {
        DrawerData[] menuData = null;
        Cursor cursor = null;
        try {


            String query = "SELECT A.menu_id_mun, A.menu_id, B.menu_item_title, A.menu_type, A.menu_icon, A.menu_url, A.menu_idNat FROM menu AS A INNER JOIN menu_item B ON (A.menu_id = B.menu_item_id) " +
                    "WHERE B.menu_item_lng = ? ORDER BY A.menu_order ASC";


            cursor = db.rawQuery(query, new String[]{String.valueOf(idioma)});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                menuData = new DrawerData[cursor.getCount()];
                int cnt = 0;
                do {
                    DrawerData drawerItem = new DrawerData();
                    drawerItem.setIdMun(Integer.parseInt(cursor.getString(0)));
                    drawerItem.setIdMenu(Integer.parseInt(cursor.getString(1)));

                    drawerItem.setTitle(cursor.getString(2));
                    drawerItem.setType(Integer.parseInt(cursor.getString(3)));
                    drawerItem.setIcon(cursor.getString(4));
                    drawerItem.setUrl(cursor.getString(5));
                    drawerItem.setIdNativo(Integer.parseInt(cursor.getString(6)));

                    menuData[cnt] = drawerItem;
                    cnt++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("ReadAll", "Error: " + e.getMessage());
        }
        return menuData;
    }


    /**
     * MAX over an empty table yields one row holding NULL; getString then returns null, parseInt
     * throws, the exception is caught and 0 is returned. Example: stored values 100 and 250 give
     * 250.
     */
    public int getMaxDateUpdate() {
        Cursor cursor = null;
        int cnt = 0;
        try {
            cursor = db.rawQuery("SELECT MAX(menu_dateupdate) FROM menu", null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                cnt = Integer.parseInt(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("ReadAll", "Error: " + e.getMessage());
        } finally {
            if (cursor !=null)
                cursor.close();
        }
        return cnt;
    }

    /**
     * Counts rows with this menu id and municipality, 0 or 1 by the primary key; null counts the
     * whole table; a caught failure gives 0.
     */
    public int getTotal(MenuData menu) {
        int total = 0;
        Cursor cursor;
        try {
            if (menu != null) {
                String[] columns = {"menu_id"};
                String[] parameters = {String.valueOf(menu.getIdMenu()), String.valueOf(menu.getIdMun())};
                cursor = db.query("menu", columns, "menu_id=? AND menu_id_mun=?", parameters, null, null, null);
                total = cursor.getCount();
                cursor.close();
            } else {
                String[] columns = {"menu_id"};
                cursor = db.query("menu", columns, null, null, null, null, null);
                total = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("Menu ", "Error: " + e.getMessage());
        }
        return total;
    }

    /**
     * Null entries are skipped; any throw skips setTransactionSuccessful, so endTransaction
     * discards every write of the batch.
     */
    public void insertFromServer(ArrayList<MenuData> arrayList) {
        db.beginTransaction();
        try {
        for (int i = 0; i < arrayList.size(); i++) {
            MenuData data = arrayList.get(i);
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

    public void updateFromServer(ArrayList<MenuData> arrayList) {
        db.beginTransaction();
        try {
        for (int i = 0; i < arrayList.size(); i++) {
            MenuData data = arrayList.get(i);
            if (null != data) {
                // Existing row: modified or new rewrites it, deleted removes it. Missing row: only
                // a new entry is inserted, so a modified or deleted entry for an unknown key is
                // ignored.
                if (getTotal(data) > 0) {
                    if (data.getRegType() == WS_RegTipoItemMenu.REG_TIPO_ITEM_MENU_MODIFICADO.getValue() ||
                            data.getRegType() == WS_RegTipoItemMenu.REG_TIPO_ITEM_MENU_NUEVO.getValue()) {
                        updateData(data);
                    } else if (data.getRegType() == WS_RegTipoItemMenu.REG_TIPO_ITEM_MENU_ELIMINADO.getValue()) {
                        deleteData(data);
                    }
                } else {
                    if (data.getRegType() == WS_RegTipoItemMenu.REG_TIPO_ITEM_MENU_NUEVO.getValue()) {
                        insertData(data);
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
     * All non-key columns are rewritten; the date is passed to ContentValues as a Long.
     */
    private void updateData(MenuData data) {
        ContentValues newValues = new ContentValues();
        newValues.put("menu_order", data.getOrder());
        newValues.put("menu_type", data.getType());
        newValues.put("menu_icon", data.getIcon());
        newValues.put("menu_url", data.getUrl());
        newValues.put("menu_dateupdate", Long.valueOf(data.getDateUpdate()));
        newValues.put("menu_idNat", data.getIdNativo());
        String[] whereClause = {String.valueOf(data.getIdMenu()), String.valueOf(data.getIdMun())};
        db.update("menu", newValues, "menu_id=? AND menu_id_mun=?", whereClause);
    }

    private void insertData(MenuData data) {
        ContentValues newValues = new ContentValues();
        newValues.put("menu_id", data.getIdMenu());
        newValues.put("menu_id_mun", data.getIdMun());
        newValues.put("menu_order", data.getOrder());
        newValues.put("menu_type", data.getType());
        newValues.put("menu_icon", data.getIcon());
        newValues.put("menu_url", data.getUrl());
        newValues.put("menu_dateupdate", Long.valueOf(data.getDateUpdate()));
        newValues.put("menu_idNat", data.getIdNativo());
        // replace overwrites a row with the same municipality and menu id rather than failing on
        // the key.
        db.replace("menu", null, newValues);
    }

    /**
     * Removes the single row for this menu id and municipality; other municipalities keep their
     * entry with the same id.
     */
    private void deleteData(MenuData data) {
        String[] whereClause = {String.valueOf(data.getIdMenu()), String.valueOf(data.getIdMun())};
        db.delete("menu", "menu_id=? AND menu_id_mun=?", whereClause);
    }
}
