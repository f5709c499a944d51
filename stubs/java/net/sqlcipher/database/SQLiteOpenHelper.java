// Stand-in for SQLCipher's open helper over Android's plain SQLite open helper.
// NO ENCRYPTION: the password given to getWritableDatabase is ignored.
package net.sqlcipher.database;

import android.content.Context;

/**
 * Wraps Android's open helper and hands subclasses a wrapper per opened database; the factory is
 * ignored, and preKey and postKey run back to back with no keying between, unlike SQLCipher.
 */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                            final SQLiteDatabaseHook hook) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                // Runs on every open, before onCreate or onUpgrade, where SQLCipher keys the file.
                if (hook != null) {
                    hook.preKey(wrap(db));
                    hook.postKey(wrap(db));
                }
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return wrap(helper.getWritableDatabase());
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.db != db) {
            database = new SQLiteDatabase(db);
        }
        return database;
    }
}
