/*
 * Reads and writes the category table of the encrypted database. Reads return arrays ordered by
 * category_order, or null when nothing matches or the query fails. Writes take server lists and
 * apply every element inside one transaction, using getTotal on the (idMun, idCat) key to choose
 * between update and insert, plus delete in updateFromServer. The handle comes straight from the
 * shared helper's getWritableDatabase, not through the openDatabase counter.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.core.ws_enumerados.WS_TipoCategoria;
import com.pelvito.core.model.data.CategoryData;
import com.pelvito.core.modules.categories.model.data.CategoriesData;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Tabla -> create table category (category_id_mun integer, category_id_cat integer, category_order integer, category_icon varchar(256), category_dateupdate integer, category_url varchar(256), PRIMARY KEY (category_id_mun, category_id_cat))
 */
public class SQLCategory {
	
	/**
	 * Same statement that RotacodeAppDB.onCreate runs for the category table.
	 */
	public static final String tabla = "create table category (category_id_mun integer, category_id_cat integer, category_order integer, category_icon varchar(256), category_dateupdate integer, category_url varchar(256), PRIMARY KEY (category_id_mun, category_id_cat))";

    private SQLiteDatabase db;

	public SQLCategory(Context context) {
        // Opens the database with the password from resources each time an instance is built; the
        // instance keeps that handle for all its calls.
        this.db = RotacodeAppDB.getInstance(context).getWritableDatabase(context.getResources().getString(R.string.pwd_database));
    }

	/**
	 * Obtener todas las categorias de un municipio ordenadas
     */
    public CategoryData[] readAllCategory(int idMun){
        // Stays null when the municipality has no categories or the query fails.
        CategoryData data[]=null;
        Cursor c=null;
        try {
            String query = "SELECT " + ConstantsDB.CATEGORY_ID_MUN +", " +
                    ConstantsDB.CATEGORY_ID_CAT + ", " +
                    ConstantsDB.CATEGORY_ORDER +", " +
                    ConstantsDB.CATEGORY_ICON +", " +
                    ConstantsDB.CATEGORY_DATEUPDATE + ", " +
                    ConstantsDB.CATEGORY_URL +

                    " FROM " + ConstantsDB.CATEGORY +
                    " WHERE " + ConstantsDB.CATEGORY_ID_MUN + " = " + idMun +
                    " ORDER BY " + ConstantsDB.CATEGORY_ORDER + " ASC";
            c = db.rawQuery(query, null);
            // moveToFirst runs before the count check; with zero rows the do-while is skipped, so
            // an empty cursor is never read.
            c.moveToFirst();
            if (c.getCount() > 0) {
                data = new CategoryData[c.getCount()];
                int nCategory = 0;
                do {
                    CategoryData category = new CategoryData();

                    // Columns are read as strings and parsed. A NULL in an integer column makes
                    // parseInt throw; the catch logs it and returns the partly filled array, with
                    // null entries from that row on.
                    category.setIdMun(Integer.parseInt(c.getString(0)));
                    category.setIdCat(Integer.parseInt(c.getString(1)));
                    category.setOrder(Integer.parseInt(c.getString(2)));
                    category.setIcon(c.getString(3));
                    category.setDateUpdate(Integer.parseInt(c.getString(4)));
                    category.setUrl(c.getString(5));


                    data[nCategory] = category;
                    nCategory++;
                } while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception e){
            if (c != null) c.close();
            Log.e("ReadAll", "Error: " + e.getMessage());
        }
        return data;
    }
    /**
     * Obtener las categorias de un municipio con sus textos en el idioma indicado
     */
      public CategoriesData[] readAllCategoriesFragment(int idMun, String idioma){

     CategoriesData data[]=null;
    Cursor c=null;
    try{
      // An inner join on category id, filtered by language, leaves out any category with no text
      // row in idioma: with category 3 stored only in es, asking for en omits it. idioma is bound
      // as a query argument, while idMun is an int placed in the text.
      String query = "SELECT A."+ ConstantsDB.CATEGORY_ID_CAT+ ", " +
                     "B."+ ConstantsDB.CATEGORY_ITEM_TITLE + ", " +
                     "A."+ ConstantsDB.CATEGORY_ICON + ", " +
                     "B."+ ConstantsDB.CATEGORY_ITEM_DESCRIPTION + ", " +
                     "A."+ ConstantsDB.CATEGORY_URL+       

                    " FROM "+ ConstantsDB.CATEGORY+" AS A "+
                    " INNER JOIN "+ ConstantsDB.CATEGORY_ITEM+" B ON " +
                    " (A."+ ConstantsDB.CATEGORY_ID_CAT+ " = B."+ ConstantsDB.CATEGORY_ITEM_ID +") "+
                    " WHERE "+"B." + ConstantsDB.CATEGORY_ITEM_LNG+ " = ?" +
            		" AND " + "A." + ConstantsDB.CATEGORY_ID_MUN + " = " + idMun +
                    " ORDER BY A."+ ConstantsDB.CATEGORY_ORDER + " ASC";
        c = db.rawQuery(query, new String[]{idioma});
        c.moveToFirst();
		if(c.getCount()>0) {
			data=new CategoriesData[c.getCount()];
            int nCategory=0;
			do{
                CategoriesData category = new CategoriesData();
                    
                    category.setCategoriesId(Integer.parseInt(c.getString(0)));
                    category.setCategoriesTitle(c.getString(1));
                    category.setCategoriesIcon(c.getString(2));
                    category.setCategoriesDescription(c.getString(3));
                    category.setCategoriesUrl(c.getString(4));
                
        		data[nCategory]=category;
        		nCategory++;
   	            
		   }while(c.moveToNext());
		}
		c.close();
    }
    catch (Exception e){
        Log.e("ReadAll", "Error: " + e.getMessage());
    }
    return data;
}
    /*
     * Obtener la fecha de actualizacion mas reciente de las categorias
     */
    public int getMaxDateUpdate() {

        Cursor cursor = null;
        int dateUpdate = 0;

        try{

            // On an empty table MAX returns one row holding NULL, so parseInt(null) throws, the
            // catch logs it and the method returns 0.
            String query = "SELECT MAX("+ConstantsDB.CATEGORY_DATEUPDATE+") FROM "+ConstantsDB.CATEGORY;
            cursor = db.rawQuery(query, null);
            cursor.moveToFirst();

            if(cursor.getCount()>0){
                dateUpdate = Integer.parseInt(cursor.getString(0));
            }

            cursor.close();

        } catch (Exception e){
            Log.e("ReadAll", "Error: " + e.getMessage());
        } finally {
            if(cursor!=null)
                cursor.close();
        }

        return dateUpdate;

    }

	/**
	* Obtener el total de elementos segun la PK pasada
	* Este método lo utilizaremos para saber si existe un elemento con una pk concreta
	*/
	public int getTotal(CategoryData cat){
		
		// Counts rows with the category's key; since (idMun, idCat) is the primary key, the result
		// is 0 or 1. A null category counts every row, and any error gives 0.
		int totalEl=0;
		Cursor cursor=null;
		try{
			
			if(cat!=null){
				String[] columns = new String[] {ConstantsDB.CATEGORY_ID_CAT};
				String where = ConstantsDB.CATEGORY_ID_CAT+"=? AND "+ConstantsDB.CATEGORY_ID_MUN+"=?";
				String[] values = new String[] {String.valueOf(cat.getIdCat()),String.valueOf(cat.getIdMun())};
				cursor = db.query(ConstantsDB.CATEGORY, columns, where, values, null, null, null);		
			
			} else {

                String[] columns = new String[] {ConstantsDB.CATEGORY_ID_CAT};
			    cursor = db.query(ConstantsDB.CATEGORY, columns, null, null, null, null, null);		
                
			}

			totalEl=cursor.getCount();
			cursor.close();
	
		}catch (Exception e){
	            Log.e("Menu ", "Error: "+e.getMessage());
		}
       


		return totalEl;
				
	}
	
	/**
	 * Rellena o actualiza los datos de la tabla de categorias
     */
	public void insertFromServer(ArrayList<CategoryData> data){
		
		// All upserts share one transaction: an exception, including one from a null list, reaches
		// endTransaction without setTransactionSuccessful, so none of the rows are kept.
		db.beginTransaction();
		try {

        CategoryData cat;

		for(int i=0; i<data.size();i++){
			
			cat=data.get(i);
				
			// Null elements are skipped; an existing key is updated in place and a new one is
			// inserted.
			if(cat!=null){
				if(getTotal(cat)>0){
					this.updateData(cat);
				} else {
					this.insertData(cat);
				}
												
			}
		}
		
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
	}

	/**
	 * Actualizar categorias con elementos nuevos que se obtienen del servidor
     */
	public void updateFromServer(ArrayList<CategoryData> data){
		
		// As in insertFromServer, the whole list commits or rolls back together.
		db.beginTransaction();
		try {

        CategoryData cat;

		for(int i=0; i<data.size();i++){
			
			cat=data.get(i);
				
			if(cat!=null){
				
				// If the key exists, a new or modified category is updated and a deleted one is
				// removed. If it does not exist, only a new category is inserted, so a modified
				// category not yet stored is ignored, as is any other register type.
				if(getTotal(cat)>0){



					if ((cat.getRegType() == WS_TipoCategoria.CATEGORIA_MODIFICADA.getValue())  ||
							(cat.getRegType() == WS_TipoCategoria.CATEGORIA_NUEVA.getValue()))// categoria nueva o modificada
					{

						//Existe. Actualizamos los datos
						this.updateData(cat);

					}else if (cat.getRegType() == WS_TipoCategoria.CATEGORIA_ELIMINADA.getValue()){//eliminada

						//Borramos el dato
						this.deleteData(cat);

					}

				} else {

                    //saber si es una categoria nueva
					if (cat.getRegType() == WS_TipoCategoria.CATEGORIA_NUEVA.getValue()){

                        //insertar la nueva categoria, no existe
                        this.insertData(cat);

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
	 * Actualizar una categoria que ya existe en la db con los datos de la función 
     */
	private void updateData(CategoryData cat){
		
		// Only order, icon, date and url change; the key columns are used only in the WHERE
		// clause.
		ContentValues values = new ContentValues();
		//Add the data to be update
		values.put(ConstantsDB.CATEGORY_ORDER,cat.getOrder());
		values.put(ConstantsDB.CATEGORY_ICON,cat.getIcon());
		values.put(ConstantsDB.CATEGORY_DATEUPDATE, cat.getDateUpdate());
		values.put(ConstantsDB.CATEGORY_URL,cat.getUrl());
		String whereClause=ConstantsDB.CATEGORY_ID_CAT+"=? AND "+ConstantsDB.CATEGORY_ID_MUN+"=?";
		String[] whereArgs = new String[]{String.valueOf(cat.getIdCat()), String.valueOf(cat.getIdMun())};
		//Update the values
		db.update(ConstantsDB.CATEGORY, values, whereClause, whereArgs);		
	}
	
	/**
	 * Método para insertar una categoria que no existe en nuestra app
     */
	private void insertData(CategoryData cat) {

		ContentValues values = new ContentValues();
       
		values.put(ConstantsDB.CATEGORY_ID_CAT,cat.getIdCat());
		values.put(ConstantsDB.CATEGORY_ID_MUN,cat.getIdMun());
		values.put(ConstantsDB.CATEGORY_ORDER,cat.getOrder());
		values.put(ConstantsDB.CATEGORY_ICON,cat.getIcon());
		values.put(ConstantsDB.CATEGORY_DATEUPDATE, cat.getDateUpdate());
		values.put(ConstantsDB.CATEGORY_URL,cat.getUrl());
		
		// replace removes any row with the same primary key before inserting, so a duplicate key
		// overwrites instead of failing.
		db.replace(ConstantsDB.CATEGORY, null, values);
		
	}
	
	private void deleteData(CategoryData cat){
		
		// Removes at most one row, matched on category and municipality ids.
		String whereClause=ConstantsDB.CATEGORY_ID_CAT+"=? AND "+ConstantsDB.CATEGORY_ID_MUN+"=?";
		String[] whereArgs = new String[]{String.valueOf(cat.getIdCat()),String.valueOf(cat.getIdMun())};
		//Delete the values
		db.delete(ConstantsDB.CATEGORY, whereClause, whereArgs);	
		
	}

}
