/*
 * Stores services per municipality and category in the services table, keyed by municipality,
 * category and service id, and records a services_new flag for each row. The read methods build
 * SQL from int arguments. readAllServicesFragment joins with services_item to add a title and
 * description in one language. getMaxDateUpdate and getTotalNewServices return single aggregate
 * numbers. insertFromServer and updateFromServer apply server lists inside one transaction and use
 * getTotal to see whether a row exists. checkOpenService clears the new flag. Writes never change
 * services_new except on insert and in checkOpenService.
 */
package com.pelvito.core.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.core.ws_enumerados.WS_TipoServicio;
import com.pelvito.core.model.data.ServiceData;
import com.pelvito.core.modules.services.model.data.ServicesData;

import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SQLService {

		private SQLiteDatabase db;

		/**
		 * services_new is not part of the key, and updateData leaves it out, so an update keeps
		 * the flag the row already had.
		 */
		public static final String tabla = "create table services (" 
				+ "services_id_mun integer, " 
				+ "services_id_cat integer, "
				+ "services_id_serv integer, "
				+ "services_order integer, "
				+ "services_security integer, "
				+ "services_type integer, "
				+ "services_icon varchar(256), "
				+ "services_url varchar(256), "
				+ "services_dateupdate integer, "
				+ "services_new integer, "
				+ "PRIMARY KEY (" + 
							"services_id_mun, " +
							"services_id_cat," + 
							"services_id_serv" + 
				 ")" 
				+ ")";

		public SQLService(Context context) {
			RotacodeAppDB raDB = RotacodeAppDB.getInstance(context);
			db = raDB.getWritableDatabase(context.getResources().getString(R.string.pwd_database));


		}

	    /**
	     * Returns null when nothing matches or the query fails. An idCat of -1 means no category
	     * filter, and services_new is not read here.
	     */
	    public ServiceData [] readAllService(int idMun, int idCat) {

	    	ServiceData [] arrayService = null;

	        try
	        {

	        	String query = "SELECT services_id_mun, " + 
	        						"services_id_cat, " +
	        						"services_id_serv, " +
	        						"services_order, " + 
	        						"services_security, " +
	        						"services_type, " +
	        						"services_icon, " + 
	        						"services_url, " +
	        						"services_dateupdate" +
		     			" FROM services" + 
				       	" WHERE services_id_mun = " + idMun;

	        	// Example: idMun 3 and idCat -1 give "WHERE services_id_mun = 3 ORDER BY
	        	// services_order ASC"; idCat 5 adds " AND services_id_cat = 5" before the ORDER
	        	// BY.
	        	if(idCat != -1) //Con Filtro
	        		query += " AND services_id_cat = " + idCat;

	        	query += " ORDER BY services_order ASC";

	            Cursor c = db.rawQuery(query, null);

	            //Nos aseguramos de que existe al menos un registro
	            c.moveToFirst();
	            if (c.getCount() > 0) {

	            	arrayService = new ServiceData[c.getCount()];

	            	int posicion = 0;
	                do {

	                	ServiceData serviceData = new ServiceData();
	                	// Every numeric column is read as text and parsed, so a NULL or
	                	// non-numeric value throws into the catch.
	                	serviceData.setIdMun(Integer.parseInt(c.getString(0)));
	                	serviceData.setIdCat(Integer.parseInt(c.getString(1)));
	                	serviceData.setIdServ(Integer.parseInt(c.getString(2)));
	                	serviceData.setOrder(Integer.parseInt(c.getString(3)));
	                	serviceData.setSecurity(Integer.parseInt(c.getString(4)));
	                	serviceData.setType(Integer.parseInt(c.getString(5)));
	                	serviceData.setIcon(c.getString(6));
	                	serviceData.setUrl(c.getString(7));
	                	serviceData.setDateUpdate(Integer.parseInt(c.getString(8)));

	                	arrayService[posicion] = serviceData;
	                	posicion ++;



	                } while(c.moveToNext());
	            } 
	            
	            c.close();
	        }
	        catch(Exception e) 
	        {
	            Log.e("ReadAll", "Error: " + e.getMessage());
	        }
	        
	        return arrayService;
	    }
	    
	    /**
	     * Filters only by service id, while the key also includes municipality and category, so
	     * several rows can match; only the first row the cursor returns is used. Returns null when
	     * none match.
	     */
	    public ServiceData readDetailService(int idServ) {

	    	ServiceData serviceData = null;
	    	
	        try
	        {
     	        
	        	String query = "SELECT services_id_mun, " + 
											"services_id_cat, " +
											"services_id_serv, " +
											"services_order, " + 
											"services_security, " +
											"services_type, " +
											"services_icon, " + 
											"services_url, " +
											"services_dateupdate" +
			        	     			" FROM services" +
			        	     			" WHERE services_id_serv = " + idServ;

	            Cursor c = db.rawQuery(query, null);

	            //Nos aseguramos de que existe al menos un registro
	            c.moveToFirst();
	            if (c.getCount() > 0) {

	            	serviceData = new ServiceData();

	            	serviceData.setIdMun(Integer.parseInt(c.getString(0)));
	            	serviceData.setIdCat(Integer.parseInt(c.getString(1)));
	            	serviceData.setIdServ(Integer.parseInt(c.getString(2)));
	            	serviceData.setOrder(Integer.parseInt(c.getString(3)));
					serviceData.setSecurity(Integer.parseInt(c.getString(4)));
					serviceData.setType(Integer.parseInt(c.getString(5)));
					serviceData.setIcon(c.getString(6));
					serviceData.setUrl(c.getString(7));
					serviceData.setDateUpdate(Integer.parseInt(c.getString(8)));
	            } 
	            
	            c.close();
	        }
	        catch(Exception e) 
	        {
	            Log.e("ReadAll", "Error: " + e.getMessage());
	        }
	        
	        return serviceData;
	    }

	    /**
	     * The inner join drops services that have no services_item row in the requested language,
	     * so the result can be shorter than readAllService for the same municipality.
	     */
	    public ServicesData [] readAllServicesFragment(int idCat, int idMun, String lng) {

	    	ServicesData [] arrayService = null;

	        try
	        {

	        	String query = "SELECT A." +
	        					"services_id_serv, " +
	        					"B.services_item_title, " +
	        					"A.services_icon, " +
	        					"B.services_item_description, " +
	        					"A.services_url, " +
	        					"A.services_security, " +
	        					"A.services_new" +
		        			 	" FROM services AS A " +
			                    " INNER JOIN services_item B ON " +
			                    " (A.services_id_serv = B.services_item_id) " +
								" WHERE B.services_item_lng = ?" +
								" AND A.services_id_mun = " + idMun ;

	        	// An idCat of -1 does not remove the filter here; it keeps only categories above
	        	// 0. Example: idCat -1 and idMun 2 add " AND A.services_id_cat > 0", so rows with
	        	// category 0 are left out.
	        	if(idCat != -1)
	        		query += " AND A.services_id_cat = " + idCat;
	        	else
	        		query += " AND A.services_id_cat > 0";

	        	query += " ORDER BY A.services_order ASC";

	            Cursor c = db.rawQuery(query, new String[]{lng});

	            //Nos aseguramos de que existe al menos un registro
	            c.moveToFirst();
	            if (c.getCount() > 0) {

	            	arrayService = new ServicesData[c.getCount()];

	            	int posicion = 0;
	                do {

	                	ServicesData servicesData = new ServicesData();

	                	servicesData.setServicesId(Integer.parseInt(c.getString(0)));
	                	servicesData.setServicesTitle(c.getString(1));
	                	servicesData.setServicesIcon(c.getString(2));
	                	servicesData.setServicesDescription(c.getString(3));
	                	servicesData.setServicesUrl(c.getString(4));
	                	// Column 6 is services_new, and its value is passed to setServicesLoaded.
	                	servicesData.setServicesSecurity(Integer.valueOf(c.getString(5)));
	                	servicesData.setServicesLoaded(Integer.valueOf(c.getString(6)));

	                	arrayService[posicion] = servicesData;
	                	posicion ++;



	                } while(c.moveToNext());
	            }

	            c.close();
	        }
	        catch(Exception e)
	        {
	            Log.e("ReadAll", "Error: " + e.getMessage());
	        }

	        return arrayService;
	    }

	    /**
	     * MAX over an empty table returns one row holding NULL. Integer.parseInt then throws, the
	     * catch logs it and the method returns 0.
	     */
	    public int getMaxDateUpdate() {

	    	int maxDateUpdate = 0;
	    	Cursor c = null;

	    	try
	    	{
	    		String query = "SELECT MAX(services_dateupdate)" +
	    				" FROM services";

	    		c = db.rawQuery(query, null);

	    		//Nos aseguramos de que existe al menos un registro
	    		c.moveToFirst();
	    		if(c.getCount() > 0)
	    		{
	    			maxDateUpdate = Integer.parseInt(c.getString(0));
	    		}

	    		c.close();
	    	}

	    	catch(Exception e)
	    	{
	    		Log.e("ReadAll", "Error: " + e.getMessage());

	    	}

	    	finally 
	    	{
	    		// The finally block closes the cursor even when parsing throws before the close
	    		// inside the try.
	    		if (c != null) c.close();
	    	}
	    	
	    	
    		return maxDateUpdate;
    	
	    }

	    /**
	     * COUNT always returns one row, so the count check always passes. With idCat -1 no
	     * category filter is added, and unlike readAllServicesFragment no translation is required,
	     * so this total can include rows that list leaves out.
	     */
	    public int getTotalNewServices(int idCat, int idMun) {

	    	int totalNews = 0;

	    	try
	    	{

	    		String query = "SELECT COUNT(services_id_serv) FROM services" +
	        			" WHERE services_new = 1"  +
	        			" AND services_id_mun = " + idMun;

	        	if(idCat != -1)
	        		query += " AND services_id_cat = " + idCat;

	        	Cursor c = db.rawQuery(query, null);

	            c.moveToFirst();
	            if (c.getCount() > 0) {

	            	totalNews = Integer.parseInt(c.getString(0));

	            }

	            c.close();
	    	}

	    	catch(Exception e)
	    	{
	    		Log.e("ReadAll", "Error: " + e.getMessage());
	    	}

	    	return totalNews;
	    }

	    /*****************************Controles ************************/

	    public int getTotal(ServiceData serviceData) {
	        // A null argument counts every service row. Otherwise the full three-column key is
	        // matched, giving 0 or 1. Failures are logged and return 0.
	        int total = 0;
	        
	        try
	    		{
	        	if(serviceData != null)
	    			{
	    				
	    				// columns: select
					 		String[] colums = {"services_id_serv"};
					 		//Where
					 		String where = "services_id_mun=? AND " +
					 					"services_id_cat=? AND " +
					 					"services_id_serv=?";
					 		// args: where
					 		String[] args={String.valueOf(serviceData.getIdMun()),
					 						String.valueOf(serviceData.getIdCat()),
					 						String.valueOf(serviceData.getIdServ())};
					 		
					 		Cursor c = db.query("services", colums, where, args, null, null, null);
					 		
					 		total = c.getCount();
					 		c.close();
					 		
					 	}
					 	else
					 	{
					 		
					 		// columns: select
					 		String[] colums = {"services_id_serv"};
					 		
					 		Cursor c = db.query("services", colums, null, null, null, null, null);
					 		
					 		total = c.getCount();
					 		c.close();
					 	}
	        	
	    		}
	        	
	        catch(Exception ex)
	        	{
	        	Log.e("Data: ", "Error: " + ex.getMessage());
	        	}
	        	
	        return total;
	    }
	    
	    /*****************************Transacciones ********************/

		public void insertFromServer(ArrayList<ServiceData> arrayServices, int newServicesFlag){
			
			// Each non-null service is updated when its key already exists and inserted otherwise.
			// newServicesFlag reaches services_new only for inserted rows.
			db.beginTransaction();
			try {
			
			for (int i = 0; i < arrayServices.size(); i++) {
				
				ServiceData serviceData = arrayServices.get(i);
				if(serviceData!= null)
				{
					if(getTotal(serviceData) > 0)
						updateData(serviceData);
					else
						insertData(serviceData, newServicesFlag);

				}
				

			}
			
			//Confirmamos la transaccion
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		
		public void updateFromServer(ArrayList<ServiceData> arrayServices, int newServicesFlag){
			// An existing row is updated when its register type is modified or new, and deleted
			// when it is eliminated. A missing row is inserted only when the type is new, so
			// modified or eliminated entries for unknown keys are ignored. Any other type does
			// nothing.
			db.beginTransaction();
			try {
			
			for (int i = 0; i < arrayServices.size(); i++) {
				
				ServiceData serviceData = arrayServices.get(i);
				if(serviceData!=null)
				{
					if(getTotal(serviceData) > 0) {
					if(serviceData.getRegType() == WS_TipoServicio.SERVICIO_MODIFICADO.getValue() ||
							serviceData.getRegType() == WS_TipoServicio.SERVICIO_NUEVO.getValue())
						updateData(serviceData);
					else if(serviceData.getRegType() == WS_TipoServicio.SERVICIO_ELIMINADO.getValue())
						deleteData(serviceData);
				} else {
					 if(serviceData.getRegType() == WS_TipoServicio.SERVICIO_NUEVO.getValue()) {
					    insertData(serviceData, newServicesFlag);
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
		 * Matches on service id alone, so the flag is set to 0 on every municipality and category
		 * row with that id. This runs outside any transaction.
		 */
		public void checkOpenService(int idServ) {
			ContentValues values = new ContentValues();
			values.put("services_new", 0);

			// where
			String where = "services_id_serv=?";
			//args where
			String [] args = {String.valueOf(idServ)};

			db.update("services", values, where, args);
		}
	    
	    /*****************************Acciones Base Datos*****************/
		
	    private void updateData(ServiceData serviceData) {
	        // Rewrites every non-key column except services_new, using the full key to find the
	        // row.
	        ContentValues values = new ContentValues();
	        values.put("services_order", serviceData.getOrder());
	        values.put("services_security", serviceData.getSecurity());
	        values.put("services_type", serviceData.getType());
	        values.put("services_icon", serviceData.getIcon());
	        values.put("services_url", serviceData.getUrl());
	        values.put("services_dateupdate", serviceData.getDateUpdate());
	        // where
	        String where = "services_id_mun=? AND " + 
	        				"services_id_cat=? AND " +
	        				"services_id_serv=?";
	        //args where
	        String [] args = {String.valueOf(serviceData.getIdMun()),
	        		String.valueOf(serviceData.getIdCat()),
	        		String.valueOf(serviceData.getIdServ())};

	        db.update("services", values, where, args);
	    }
	    
		/**
		 * replace overwrites any row with the same key. services_new takes the caller's flag
		 * rather than a value from the service data.
		 */
		private void insertData(ServiceData serviceData, int newServicesFlag) {
	         ContentValues values = new ContentValues();
	         values.put("services_id_mun", serviceData.getIdMun());
	         values.put("services_id_cat", serviceData.getIdCat());
	         values.put("services_id_serv", serviceData.getIdServ());
	         values.put("services_order", serviceData.getOrder());
	         values.put("services_security", serviceData.getSecurity());
	         values.put("services_type", serviceData.getType());
	         values.put("services_icon", serviceData.getIcon());
	         values.put("services_url", serviceData.getUrl());
	         values.put("services_dateupdate", serviceData.getDateUpdate());
	         values.put("services_new", newServicesFlag);
	         db.replace("services", null, values);
	         
		}
		
	    /**
	     * Deletes by the full key, so rows for the same service id under other municipalities or
	     * categories remain.
	     */
	    private void deleteData(ServiceData serviceData) {
	    	
	    	// where
	        String where = "services_id_mun=? AND " +
	                        "services_id_cat=? AND " +
	                        "services_id_serv=?";
	        //args where
	        String[] args = {String.valueOf(serviceData.getIdMun()),
	                            String.valueOf(serviceData.getIdCat()),
	                            String.valueOf(serviceData.getIdServ())};

	        db.delete("services", where, args);
	    }

}
