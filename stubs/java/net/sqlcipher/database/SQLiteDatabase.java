// Stand-in for SQLCipher's database over Android's plain SQLite (which Robolectric runs for real).
// NO ENCRYPTION: the password is ignored and the file is stored in clear.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

public class SQLiteDatabase {

    /** Creates cursors for queries; only null is ever passed here. */
    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; plain SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    public void rawExecSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return new SqlCipherCursor(db.rawQuery(sql, selectionArgs));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy) {
        return new SqlCipherCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return db.replace(table, nullColumnHack, initialValues);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void close() {
        db.close();
    }

    private static class SqlCipherCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        SqlCipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
