/*
 * Clears synced content from the encrypted database, either all content tables at once or only the
 * category and service data of one municipality.
 */
package com.pelvito.core.core.database;

import android.content.Context;

import com.pelvito.core.R;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLDataBase {

    private SQLiteDatabase db;

    public SQLDataBase(Context ctx) {
        RotacodeAppDB raDB = RotacodeAppDB.getInstance(ctx);
        db = raDB.getWritableDatabase(ctx.getResources().getString(R.string.pwd_database));
    }

    /**
     * Each delete runs on its own with no transaction; passing false keeps the municipality list.
     */
    public void deleteAllDataTables(boolean deleteCityHall) {

        if (deleteCityHall)
            db.delete("cityhall", null, null);

        db.delete("category", null, null);
        db.delete("category_item", null, null);

        db.delete("menu", null, null);
        db.delete("menu_item", null, null);

        db.delete("services", null, null);
        db.delete("services_item", null, null);
    }

    public void deleteDataTables(int idMun) {

        // Items go first because their filter reads the parent table; deleting the category rows
        // first would leave these items unmatched and undeleted. The menu tables are not touched
        // here.
        String queryDelete = "category_item_id IN (SELECT category_id_cat FROM category WHERE category_id_mun = " + idMun + ")";
        db.delete("category_item", queryDelete, null);

        queryDelete = "category_id_mun = " + idMun;
        db.delete("category", queryDelete, null);

        queryDelete = "services_item_id IN (SELECT services_id_serv FROM services WHERE services_id_mun = " + idMun + ")";
        db.delete("services_item", queryDelete, null);

        queryDelete = "services_id_mun = " + idMun;
        db.delete("services", queryDelete, null);
    }

}
