/*
 * Keeps localized menu item titles in the menu_item table, keyed by item id and language, and
 * brings them in line with lists received from a server. Each instance gets a writable database
 * from the RotacodeAppDB singleton, opened with a password read from string resources.
 * readAllMenuItem returns one language's titles. getTotal checks whether a row exists, and
 * insertFromServer uses that check to choose between update and insert. updateFromServer inserts,
 * updates or deletes each item according to the register type of the menu with the same id. Both
 * sync methods run inside one transaction, so an exception escaping the loop skips
 * setTransactionSuccessful and endTransaction rolls the batch back.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.core.ws_enumerados.WS_RegTipoItemMenu;
import com.pelvito.core.model.data.MenuData;
import com.pelvito.core.model.data.MenuItemData;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SQLMenuItem {

    private SQLiteDatabase db;

    /**
     * The primary key is the pair of id and language, so one menu id may hold one title per
     * language.
     */
    public static final String tabla = "create table menu_item ("
            + "menu_item_id integer, "
            + "menu_item_title varchar(64), "
            + "menu_item_lng varchar(5), "
            + "PRIMARY KEY ("
            + "menu_item_id, "
            + "menu_item_lng"
            + "))";

    public SQLMenuItem(Context context) {
        RotacodeAppDB raDB = RotacodeAppDB.getInstance(context);
        db = raDB.getWritableDatabase(context.getResources().getString(R.string.pwd_database));
    }

    /**
     * Returns null, not an empty array, when the language has no rows or the query throws, so
     * callers must check for null before iterating.
     */
    public MenuItemData [] readAllMenuItem(String lng) {

        MenuItemData [] arrayMenuItem = null;

        try
        {

            String query = "SELECT menu_item_id, " +
                    "menu_item_title, " +
                    "menu_item_lng" +
                    " FROM menu_item" +
                    " WHERE menu_item_lng = ?" +
                    " ORDER BY menu_item_id ASC";

            Cursor c = db.rawQuery(query, new String[]{lng});

            //Nos aseguramos de que existe al menos un registro
            c.moveToFirst();
            if (c.getCount() > 0) {

                arrayMenuItem = new MenuItemData[c.getCount()];

                int posicion = 0;
                do {

                    MenuItemData menuItem = new MenuItemData();

                    // The id is read as text and parsed; a value that is not an integer throws and
                    // ends up in the catch below.
                    menuItem.setIdMenu(Integer.parseInt(c.getString(0)));
                    menuItem.setTitle(c.getString(1));
                    menuItem.setLng(c.getString(2));

                    arrayMenuItem[posicion] = menuItem;
                    posicion ++;


                } while(c.moveToNext());
            }

            c.close();
        }
        catch(Exception e)
        {
            Log.e("ReadAll", "Error: " + e.getMessage());
        }

        return arrayMenuItem;
    }

    /**
     * With a null argument this counts every row in the table; otherwise it counts rows with the
     * same id and language, which the primary key limits to 0 or 1. Errors are logged and give 0.
     */
    public int getTotal(MenuItemData menuItem) {

        int total = 0;

        try {
            if (menuItem != null) {
                // columns: select
                String[] colums = {"menu_item_id"};
                //Where
                String where = "menu_item_id=? AND menu_item_lng=?";
                // args: where
                String[] args = {String.valueOf(menuItem.getIdMenu()), menuItem.getLng()};

                Cursor c = db.query("menu_item", colums, where, args, null, null, null);

                total = c.getCount();
                c.close();

            } else {
                // columns: select
                String[] colums = {"menu_item_id"};

                Cursor c = db.query("menu_item", colums, null, null, null, null, null);

                total = c.getCount();
                c.close();
            }
        }
        catch (Exception e)
        {
            Log.e("Menu ", "Error: " + e.getMessage());
        }

        return total;
    }

    public void insertFromServer(ArrayList<MenuItemData> arrayMenuItem) {

        db.beginTransaction();
        try {

        for (int i = 0; i < arrayMenuItem.size(); i++) {

            MenuItemData itemData = arrayMenuItem.get(i);
            if(itemData!= null)
            {

                // Null entries are skipped. An existing row only has its title rewritten, while a
                // missing one is inserted with all three columns.
                if(getTotal(itemData) > 0)
                    updateData(itemData);
                else
                    insertData(itemData);
            }

        }

        //Confirmamos la transaccion
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * For each non-null menu, every item whose id equals the menu id is handled according to that
     * menu's register type, so all language rows of that id get the same action. A register type
     * outside the three cases changes nothing.
     */
    public void updateFromServer(ArrayList<MenuData> arrayMenuData, ArrayList<MenuItemData> arrayItemData) {

        db.beginTransaction();
        try {

        for (int i = 0; i < arrayMenuData.size(); i++) {

            MenuData menuData = arrayMenuData.get(i);
            if(menuData != null)
            {
                WS_RegTipoItemMenu regTipoItemMenu;

                for (int j = 0; j < arrayItemData.size(); j++) {

                    MenuItemData menuItemData = arrayItemData.get(j);

                    if(menuData.getIdMenu() == menuItemData.getIdMenu()) {

                        regTipoItemMenu = WS_RegTipoItemMenu.fromValue(menuData.getRegType());

                        switch(regTipoItemMenu)
                        {
                            case REG_TIPO_ITEM_MENU_NUEVO:
                                insertData(menuItemData);
                                break;
                            case REG_TIPO_ITEM_MENU_MODIFICADO:
                                updateData(menuItemData);
                                break;
                            case REG_TIPO_ITEM_MENU_ELIMINADO:
                                deleteData(menuItemData);
                                break;
                        }
                    }
                }
            }
        }

        //Confirmamos la transaccion
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Only the title is changed; id and language serve as the key of the row to change.
     */
    private void updateData(MenuItemData itemData) {
        ContentValues values = new ContentValues();
        values.put("menu_item_title", itemData.getTitle());

        // where
        String where = "menu_item_id=? AND menu_item_lng=?";
        //args where
        String [] args = {String.valueOf(itemData.getIdMenu()), itemData.getLng()};

        db.update("menu_item", values, where, args);
    }

    private void insertData(MenuItemData itemData) {
        ContentValues values = new ContentValues();

        values.put("menu_item_id", itemData.getIdMenu());
        values.put("menu_item_title", itemData.getTitle());
        values.put("menu_item_lng", itemData.getLng());

        // replace overwrites any row with the same id and language instead of failing on the
        // primary key.
        db.replace("menu_item", null, values);

    }

    private void deleteData(MenuItemData itemData) {

        // where
        String where = "menu_item_id=? AND menu_item_lng=?";

        //args where
        String [] args = {String.valueOf(itemData.getIdMenu()), String.valueOf(itemData.getLng())};

        db.delete("menu_item", where, args);
    }
}
