// Stand-in for SQLCipher's hook around keying a database: the stand-in open helper calls preKey
// and postKey when it opens the database.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
