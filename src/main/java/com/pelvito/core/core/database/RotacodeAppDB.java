/*
 * Opens and builds the app's encrypted SQLCipher database. getInstance hands out one shared
 * helper. openDatabase and closeDatabase count users, so the database is opened with the password
 * on the first open and closed on the last close. onCreate builds the seven tables from
 * ConstantsDB names, and onUpgrade steps the schema one version at a time from oldVersion to
 * DB_VERSION.
 */
package com.pelvito.core.core.database;

import android.content.Context;
import android.util.Log;

import com.pelvito.core.R;
import com.pelvito.core.application.AppApplication;

import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class RotacodeAppDB extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on existing databases, and each new step
     * needs a matching case there.
     */
    private static final int DB_VERSION = 2;

    /**
     * Shared handle, set by the first openDatabase and closed by the closeDatabase that brings the
     * count back to zero.
     */
    private static SQLiteDatabase db;
    private static RotacodeAppDB mDbHelper;


    private static final String BORRAR_TABLA = "drop table if exists ";

    /**
     * Counts openDatabase calls not yet matched by closeDatabase. It is per instance, so the
     * counting only holds when every caller goes through the getInstance helper.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public RotacodeAppDB(final Context context) {
        // The database name comes from a string resource. After the key is set, the hook runs
        // cipher_migrate, which lets SQLCipher convert a file written in an older SQLCipher format
        // before it is used.
        super(context, context.getResources().getString(R.string.name_database), null, DB_VERSION, new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteDatabase database) {

            }

            @Override
            public void postKey(SQLiteDatabase database) {
                database.rawExecSQL("PRAGMA cipher_migrate");
            }
        });
    }

    /**
     * Lazily creates one helper bound to the application context, so holding it does not keep an
     * Activity alive; synchronized so two threads cannot create two helpers.
     */
    public synchronized static RotacodeAppDB getInstance(Context context) {
        if (mDbHelper == null){
            mDbHelper = new RotacodeAppDB(context.getApplicationContext());
        }
        return mDbHelper;
    }

    /**
     * Only the call that takes the count from 0 to 1 opens the database, and later calls get the
     * same handle. It uses mDbHelper and the static app context, so getInstance and
     * AppApplication.onCreate must have run first.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if(mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            String pwd = AppApplication.getAppContext().getResources().getString(R.string.pwd_database);
            db = mDbHelper.getWritableDatabase(pwd);
        }
        return db;
    }

    /**
     * Each call must pair with an earlier openDatabase. The close happens only when the count
     * returns to 0, so callers still counted keep a working handle.
     */
    public synchronized void closeDatabase() {
        if(mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            db.close();
        }
    }

    @Override
	public void onCreate(SQLiteDatabase db) {

    	// Every table has a composite primary key: data rows are unique per municipality plus ids,
    	// and text rows per id plus language, so writing the same key twice conflicts unless
    	// replace is used.
    	String cityhall = "create table " + ConstantsDB.CITYHALL + " (" + ConstantsDB.CITYHALL_ID + " integer, " + ConstantsDB.CITYHALL_ID_PROV + " integer, "
				+ ConstantsDB.CITYHALL_DESC + " varchar(256), " + ConstantsDB.CITYHALL_IDIOMA + " varchar(5), PRIMARY KEY ("+ConstantsDB.CITYHALL_ID+", "+ConstantsDB.CITYHALL_ID_PROV+", "+ConstantsDB.CITYHALL_IDIOMA+")" + ")";


    	 String menu = "create table " + ConstantsDB.MENU 
    			 						+ " (" 
    			 						+ ConstantsDB.MENU_ID_MUN + " integer, " 
    			 						+ ConstantsDB.MENU_ID + " integer, " 
    			 						+ ConstantsDB.MENU_ORDER + " integer, "
    			 						+ ConstantsDB.MENU_TYPE +" integer, "
    			 						+ ConstantsDB.MENU_ICON+" varchar(256), "
                                        + ConstantsDB.MENU_URL+" varchar(256), "
                                        + ConstantsDB.MENU_DATEUPDATE+" integer, "
                                        + ConstantsDB.MENU_ID_NATIVO+" integer, " //elemento nativo
    			 						+ "PRIMARY KEY ("+ConstantsDB.MENU_ID_MUN + ", "+ ConstantsDB.MENU_ID + ")" 
    			 								+ ")";

    	 String menuItem = "create table " + ConstantsDB.MENU_ITEM
    			 							+" (" 
    			 							+ConstantsDB.MENU_ITEM_ID+ " integer, " 
    			 							+ConstantsDB.MENU_ITEM_TITLE + " varchar(64), "
    			 							+ConstantsDB.MENU_ITEM_LNG + " varchar(5), "
    			 							+ "PRIMARY KEY ("+ConstantsDB.MENU_ITEM_ID + ", "+ ConstantsDB.MENU_ITEM_LNG + ")"
    			 							+")";

    	 String category = "create table " + ConstantsDB.CATEGORY
     									 +" (" 
     			 						 +ConstantsDB.CATEGORY_ID_MUN + " integer, "
										 +ConstantsDB.CATEGORY_ID_CAT + " integer, "
										 +ConstantsDB.CATEGORY_ORDER + " integer, "
                                         +ConstantsDB.CATEGORY_ICON + " varchar(256), "
                                         +ConstantsDB.CATEGORY_DATEUPDATE + " integer, "
                                         +ConstantsDB.CATEGORY_URL + " varchar(256), "
    			 						 + "PRIMARY KEY ("+ConstantsDB.CATEGORY_ID_MUN + ", "+ ConstantsDB.CATEGORY_ID_CAT + ")"
    			 						 + ")";

        String categoryItem = "create table " + ConstantsDB.CATEGORY_ITEM
    			 							+" (" 
    			 							+ConstantsDB.CATEGORY_ITEM_ID+ " integer, " 
    			 							+ConstantsDB.CATEGORY_ITEM_TITLE + " varchar(64), "
                                            +ConstantsDB.CATEGORY_ITEM_DESCRIPTION + " varchar(256), "
    			 							+ConstantsDB.CATEGORY_ITEM_LNG + " varchar(5), "
    			 							+ "PRIMARY KEY ("+ConstantsDB.CATEGORY_ITEM_ID + ", "+ ConstantsDB.CATEGORY_ITEM_LNG + ")" 
    			 							+")";
    	 String services = "create table " + ConstantsDB.SERVICES
   			 		  + " (" 
   			 		  +ConstantsDB.SERVICES_ID_MUN + " integer, "
                      +ConstantsDB.SERVICES_ID_CAT + " integer, "
                      +ConstantsDB.SERVICES_ID_SERV + " integer, "
   			 		  +ConstantsDB.SERVICES_ORDER + " integer, "  
   			 		  +ConstantsDB.SERVICES_SECURITY + " integer, "
   			 		  +ConstantsDB.SERVICES_TYPE + " integer, "
   			 		  +ConstantsDB.SERVICES_ICON + " varchar(256), "
   			 		  +ConstantsDB.SERVICES_URL + " varchar(256), "
                      +ConstantsDB.SERVICES_DATEUPDATE + " integer, "
                      +ConstantsDB.SERVICES_NEW + " integer, "
                      + "PRIMARY KEY ("+ConstantsDB.SERVICES_ID_MUN + ", "+ ConstantsDB.SERVICES_ID_CAT + ","+ ConstantsDB.SERVICES_ID_SERV + ")"
                      + ")";


    	 String servicesItem = "create table " + ConstantsDB.SERVICES_ITEM 
		 							+" (" 
		 							+ConstantsDB.SERVICES_ITEM_ID+ " integer, " 
		 							+ConstantsDB.SERVICES_ITEM_TITLE + " varchar(64), "
		 							+ConstantsDB.SERVICES_ITEM_DESCRIPTION + " varchar(256), "
		 							+ConstantsDB.SERVICES_ITEM_LNG + " varchar(5), "
		 							+ "PRIMARY KEY ("+ConstantsDB.SERVICES_ITEM_ID + ", "+ ConstantsDB.SERVICES_ITEM_LNG + ")" 
		 							+ ")";


		db.execSQL(cityhall);
		db.execSQL(menu);
		db.execSQL(menuItem);	
		db.execSQL(category);
		db.execSQL(categoryItem);
		db.execSQL(services);
		db.execSQL(servicesItem);
    }



    /*
     * Upgrades - Actualizaciones en la BBDD de mas a menos actualizaciones.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("DatabaseHelper", "Upgrading database to version "
                + newVersion);

        // Cada vez que se actualice aquí se incrementa el switch.
        for (int i = oldVersion; i < newVersion; i++) {
            // Agregar nuevos camnpos o tablas en las actualizaciones
            switch (i) {
                // Case i moves the schema from version i to i+1. Upgrading from 1 to 2 runs only i
                // = 1, which adds menu_idNat with 0 for existing rows; a database created at
                // version 2 already has the column from onCreate.
                case 1:
                    // Nueva columna menu_idNat de tipo INTEGER
                    db.execSQL("ALTER TABLE " + ConstantsDB.MENU + " ADD COLUMN " + ConstantsDB.MENU_ID_NATIVO + " INTEGER DEFAULT 0");
                    break;
            }
        }
    }


    /**
     * Drops all seven tables and rebuilds them empty through onCreate. It uses the static handle,
     * so it needs a database already opened by openDatabase.
     */
    private synchronized void deleteTables(){
		
			String cityhall = BORRAR_TABLA +ConstantsDB.CITYHALL;

			String menu = BORRAR_TABLA +ConstantsDB.MENU;
			String menuItem = BORRAR_TABLA +ConstantsDB.MENU_ITEM;

			String category = BORRAR_TABLA+ConstantsDB.CATEGORY;	
			String categoryItem=BORRAR_TABLA +ConstantsDB.CATEGORY_ITEM;

			String services = BORRAR_TABLA +ConstantsDB.SERVICES;
			String servicesItem = BORRAR_TABLA +ConstantsDB.SERVICES_ITEM;
			
			
			db.execSQL(cityhall);			
			db.execSQL(menu);
			db.execSQL(menuItem);
			db.execSQL(category);
			db.execSQL(categoryItem);
			db.execSQL(services);
			db.execSQL(servicesItem);
						
			this.onCreate(db);//lo creamos de nuevo


	}


}
