// Stand-in for SQLCipher's cursor type (SQLCipher's native library cannot load on the JVM that
// Robolectric runs on). It is Android's own cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
