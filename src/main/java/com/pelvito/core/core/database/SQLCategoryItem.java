/*
 * Stores per-language category item texts in the category_item table of the encrypted app database
 * and reads them back for one municipality by joining with the category table. Server sync enters
 * through insertFromServer, which upserts every item, or updateFromServer, which inserts, updates
 * or deletes items according to the record type of their matching category. Both run in one
 * transaction and decide through getTotal and the private insertData, updateData and deleteData
 * helpers, all sharing the db handle opened in the constructor.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.core.ws_enumerados.WS_TipoCategoria;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.model.data.CategoryItemData;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SQLCategoryItem {

    /**
     * The composite primary key allows one row per category id and language, so the same item can
     * exist once in each language.
     */
    public static final String tabla = "create table category_item (category_item_id integer, category_item_title varchar(64), category_item_description varchar(256), category_item_lng varchar(5), PRIMARY KEY (category_item_id, category_item_lng))";

    private SQLiteDatabase db;

    /**
     * Opens the writable database through RotacodeAppDB with the password string from resources;
     * every method of this class uses that handle.
     */
    public SQLCategoryItem(Context ctx) {
        RotacodeAppDB raDB = RotacodeAppDB.getInstance(ctx);
        db = raDB.getWritableDatabase(ctx.getResources().getString(R.string.pwd_database));
    }

    /**
     * Returns items whose id matches a category row of municipality idMun, in the given language,
     * sorted by id. The result is null when nothing matches or a failure is caught. An item joined
     * to more than one category row of that municipality appears once per row.
     */
    public CategoryItemData[] readAllCategoryItem(int idMun, String lng) {
        CategoryItemData[] itemData = null;
        Cursor cursor = null;
        try {
            String query = "SELECT A.category_item_id, A.category_item_title, A.category_item_description, A.category_item_lng FROM category_item " +
                    "AS A INNER JOIN category B " +
                    "ON  (B.category_id_cat = A.category_item_id) " +
                    " WHERE A.category_item_lng = ? AND B.category_id_mun = " + idMun + " ORDER BY A.category_item_id ASC";
            cursor = db.rawQuery(query, new String[]{String.valueOf(lng)});
            // The result of moveToFirst is ignored; the count check below guards the do-while,
            // which needs a current row before its first pass.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                itemData = new CategoryItemData[cursor.getCount()];
                int cnt = 0;
                do {
                    CategoryItemData categoryItem = new CategoryItemData();
                    categoryItem.setIdCat(Integer.parseInt(cursor.getString(0)));
                    categoryItem.setTitle(cursor.getString(1));
                    categoryItem.setDescription(cursor.getString(2));
                    categoryItem.setLng(cursor.getString(3));
                    itemData[cnt] = categoryItem;
                    cnt++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("ReadAll", "Error: " + e.getMessage());
        }
        return itemData;
    }

    /**
     * With an item, counts rows sharing its id and language, which the primary key limits to 0 or
     * 1; with null, counts the whole table. Any caught failure yields 0.
     */
    public int getTotal(CategoryItemData item) {
        int total = 0;
        Cursor cursor = null;
        try {
            if (item != null) {
                String[] columns = {"category_item_id"};
                String[] parameters = {String.valueOf(item.getIdCat()), item.getLng()};
                cursor = db.query("category_item", columns, "category_item_id=? AND category_item_lng=?", parameters, null, null, null);
                total = cursor.getCount();
                cursor.close();
            } else {
                String[] columns = {"category_item_id"};
                cursor = db.query("category_item", columns, null, null, null, null, null);
                total = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("Menu ", "Error: " + e.getMessage());
        }
        return total;
    }

    /**
     * Upserts each non-null item: an existing key is updated, a missing one inserted. If any step
     * throws, setTransactionSuccessful is skipped and endTransaction rolls back every write of
     * this batch.
     */
    public void insertFromServer(ArrayList<CategoryItemData> arrayList) {
        db.beginTransaction();
        try {
        for (int i = 0; i < arrayList.size(); i++) {
            CategoryItemData data = arrayList.get(i);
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

    /**
     * For each category, every item with the same id gets the action named by that category's
     * record type; items matching no category stay unchanged. Example: category 7 marked deleted
     * removes item 7 in the language of each matching list entry.
     */
    public void updateFromServer(ArrayList<CategoryData> arrayListCat, ArrayList<CategoryItemData> arrayList) {
        db.beginTransaction();
        try {

        for (int i = 0; i < arrayListCat.size(); i++) {
            CategoryData data = arrayListCat.get(i);
            if (null != data) {
                for (int j = 0; j < arrayList.size(); j++) {
                    CategoryItemData dataItem = arrayList.get(j);
                    if (data.getIdCat() == dataItem.getIdCat()) {
                        // Record types other than new, modified or deleted fall to default and
                        // change nothing.
                        switch (WS_TipoCategoria.fromValue(data.getRegType())) {
                            case CATEGORIA_NUEVA:
                                insertData(dataItem);
                                break;
                            case CATEGORIA_MODIFICADA:
                                updateData(dataItem);
                                break;
                            case CATEGORIA_ELIMINADA:
                                deleteData(dataItem);
                                break;
                            default:
                                break;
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
     * Rewrites only title and description; the key columns select the row, and a missing row stays
     * missing.
     */
    private void updateData(CategoryItemData data) {
        ContentValues newValues = new ContentValues();
        newValues.put("category_item_title", data.getTitle());
        newValues.put("category_item_description", data.getDescription());
        String[] whereClause = {String.valueOf(data.getIdCat()), data.getLng()};
        db.update("category_item", newValues, "category_item_id=? AND category_item_lng=?", whereClause);
    }

    private void insertData(CategoryItemData data) {
        ContentValues newValues = new ContentValues();
        newValues.put("category_item_id", data.getIdCat());
        newValues.put("category_item_title", data.getTitle());
        newValues.put("category_item_description", data.getDescription());
        newValues.put("category_item_lng", data.getLng());
        // replace overwrites a row that already has this id and language, so a new-type record for
        // an existing item acts like an update.
        db.replace("category_item", null, newValues);
    }

    /**
     * Deletes only the row in this item's language; other languages of the same id remain.
     */
    private void deleteData(CategoryItemData data) {
        String[] whereClause = {String.valueOf(data.getIdCat()), String.valueOf(data.getLng())};
        db.delete("category_item", "category_item_id=? AND category_item_lng=?", whereClause);
    }
}
