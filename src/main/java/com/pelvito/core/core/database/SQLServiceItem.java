/*
 * Keeps localized titles and descriptions of services in the services_item table, keyed by service
 * id and language; readAllServicesFragment in the services class joins against this table. Each
 * instance opens the shared encrypted database with the password from string resources. Reads
 * return null when no row matches. insertFromServer uses getTotal to choose between update and
 * insert. updateFromServer takes the action for each item from the register type of the service
 * whose id matches it. Both sync methods run in one transaction that is only marked successful
 * after the whole loop finishes.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.core.ws_enumerados.WS_TipoServicio;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.model.data.ServiceItemData;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SQLServiceItem {
	
	private SQLiteDatabase db;
	
	/**
	 * Key is id plus language, so each service id holds at most one row per language.
	 */
	public static final String tabla = "create table services_item (" 
			+ "services_item_id integer, " 
			+ "services_item_title varchar(64), "
			+ "services_item_description varchar(256), "
			+ "services_item_lng varchar(5), "
			+ "PRIMARY KEY (" + 
						"services_item_id, " +
						"services_item_lng" + 
			 ")" 
			+ ")";
	
	public SQLServiceItem(Context context) {
		RotacodeAppDB raDB = RotacodeAppDB.getInstance(context);
		db = raDB.getWritableDatabase(context.getResources().getString(R.string.pwd_database));

	
	}

    /**
     * Returns null, not an empty array, when the language has no rows or the query fails.
     */
    public ServiceItemData [] readAllServiceItem(String lng) {

    	ServiceItemData [] arrayServiceItem = null;

        try 
        {
     		
        	String query = "SELECT services_item_id, " + 
										"services_item_title, " +
										"services_item_description, " + 
										"services_item_lng" +
			     			" FROM services_item" + 
					       	" WHERE services_item_lng = ?" +
					       	" ORDER BY services_item_id ASC";


            Cursor c = db.rawQuery(query, new String[]{lng});

            //Nos aseguramos de que existe al menos un registro
            c.moveToFirst();
            if (c.getCount() > 0) {
                
            	//Inicializamos el vector en funcion del total de servicios encontrados
            	arrayServiceItem = new ServiceItemData[c.getCount()];
            	
            	int posicion = 0;
                do {
                
                	ServiceItemData serviceItemData = new ServiceItemData();
                		
                	serviceItemData.setIdServ(Integer.parseInt(c.getString(0)));
                	serviceItemData.setTitle(c.getString(1));
                	serviceItemData.setDescription(c.getString(2));
                	serviceItemData.setLng(c.getString(3));
                	
                	arrayServiceItem[posicion] = serviceItemData;
                	posicion ++;
                	
                	
                	
                } while(c.moveToNext());
            } 
            
            c.close(); 
        }
        catch(Exception e) 
        {
            Log.e("ReadAll", "Error: " + e.getMessage());
        }
        
        return arrayServiceItem;
    }
    
    /**
     * The language is a bound parameter while the int id is concatenated into the SQL; the key
     * limits the result to at most one row, and null is returned when there is none.
     */
    public ServiceItemData readDetailServiceItem(int idServ, String lng) {

    	ServiceItemData serviceItemData = null;
    	
        try 
        {
     		
        	String query = "SELECT services_item_id, " + 
										"services_item_title, " +
										"services_item_description, " + 
										"services_item_lng" +
			     			" FROM services_item" + 
					       	" WHERE services_item_lng = ?" +
					       	" AND services_item_id = " + idServ;
        	
            Cursor c = db.rawQuery(query, new String[]{lng});
 
            //Nos aseguramos de que existe al menos un registro
            c.moveToFirst();
            if (c.getCount() > 0) {

            	serviceItemData = new ServiceItemData();
            	serviceItemData.setIdServ(Integer.parseInt(c.getString(0)));
            	serviceItemData.setTitle(c.getString(1));
            	serviceItemData.setDescription(c.getString(2));
            	serviceItemData.setLng(c.getString(3));

            }
            
            c.close();
        }
        catch(Exception e) 
        {
            Log.e("ReadAll", "Error: " + e.getMessage());
        }
        
        return serviceItemData;
    }

     public int getTotal(ServiceItemData serviceItemData) {
        // A null argument counts all rows; otherwise rows with the same id and language are
        // counted, giving 0 or 1. Errors are logged and return 0.
        int total = 0;
        
        try 
        	{
        	if(serviceItemData != null) 
        		{
        		
        		// columns: select
		 		String[] colums = {"services_item_id"};
		 		//Where
		 		String where = "services_item_id=? AND " + 
		 						"services_item_lng=?";
		 		// args: where
		 		String[] args={String.valueOf(serviceItemData.getIdServ()), serviceItemData.getLng()};

		 		Cursor c = db.query("services_item", colums, where, args, null, null, null);
		 		
		 		total = c.getCount();
		 		
		 		c.close();
        		}
        	else 
        		{
        		// columns: select
		 		String[] colums = {"services_item_id"};
		 		
		 		Cursor c = db.query("services_item", colums, null, null, null, null, null);
		 		
		 		total = c.getCount();
		 		c.close();
        		}
        	} 
        catch(Exception ex) 
        	{
        	Log.e("Service Item: ", "Error: " + ex.getMessage());
        	}

        return total;
    }

	/*****************************Transacciones ********************/
	
	//Insert From Server
	public void insertFromServer(ArrayList<ServiceItemData> arrayServicesItemData){

		// Null entries are skipped. An existing row gets a new title and description, and a
		// missing row is inserted.
		db.beginTransaction();
		try {
		
		for (int i = 0; i < arrayServicesItemData.size(); i++) {
			
			ServiceItemData serviceData = arrayServicesItemData.get(i);
			if(serviceData!=null)
			{
			
			if(getTotal(serviceData) > 0)
				updateData(serviceData);
			else
				insertData(serviceData);
			}
			
		}
		
		//Confirmamos la transaccion
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

    public void updateFromServer(ArrayList<ServiceData> arrayDataServices, ArrayList<ServiceItemData> arrayServicesItemData){
    	// Unlike the services version, nothing is checked for existence. New always replaces,
    	// modified runs an update that changes nothing when the row is absent, and eliminated
    	// deletes. If the service list holds the same id more than once, for example under two
    	// municipalities, each matching item is handled once per entry.
    	db.beginTransaction();
    	try {
  		
  		for (int i = 0; i < arrayDataServices.size(); i++) {
  			
  			ServiceData serviceData = arrayDataServices.get(i);
  			if(serviceData!=null)
  			{
  				WS_TipoServicio regTipoServ;
  				
  				for (int j = 0; j < arrayServicesItemData.size(); j++) {
  					
  					ServiceItemData serviceItemData = arrayServicesItemData.get(j);
  					
  					if(serviceData.getIdServ() == serviceItemData.getIdServ()) {
  						
  						regTipoServ = WS_TipoServicio.fromValue(serviceData.getRegType());
  						
  						switch(regTipoServ)
  						{
  						case SERVICIO_NUEVO:
  							insertData(serviceItemData);
  							break;
  						case SERVICIO_MODIFICADO:
  							updateData(serviceItemData);
  							break;
  						case SERVICIO_ELIMINADO:
  							deleteData(serviceItemData);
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
	
    /*****************************Acciones Base Datos*****************/
	
	private void updateData(ServiceItemData serviceItemData) {
        // Rewrites title and description; id and language only select the row.
        ContentValues values = new ContentValues();
        values.put("services_item_title", serviceItemData.getTitle());
        values.put("services_item_description", serviceItemData.getDescription());

        //where
        String where = "services_item_id=? AND " +
        		"services_item_lng=?";
        // args where
        String[] args = {String.valueOf(serviceItemData.getIdServ()), serviceItemData.getLng()};
        
        db.update("services_item", values, where, args );
    }
    
	private void insertData(ServiceItemData serviceItemData) {
         ContentValues values = new ContentValues();
         values.put("services_item_id", serviceItemData.getIdServ());
         values.put("services_item_title", serviceItemData.getTitle());
         values.put("services_item_description", serviceItemData.getDescription());
         values.put("services_item_lng", serviceItemData.getLng());
         
         // replace overwrites an existing row with the same id and language instead of failing on
         // the key.
         db.replace("services_item", null, values);
         
	}
	
	private void deleteData(ServiceItemData serviceItemData) {
    	
    	//where
        String where = "services_item_id=? AND " +
        		"services_item_lng=?";
        // args where
        String[] args = {String.valueOf(serviceItemData.getIdServ()), String.valueOf(serviceItemData.getLng())};
        
        db.delete("services_item", where, args );
    }
	
	
	
}
