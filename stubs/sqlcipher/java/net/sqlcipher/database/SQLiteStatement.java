// Náhrada knihovny SQLCipher (net.zetetic:android-database-sqlcipher): připravený příkaz,
// předává se android.database.sqlite.SQLiteStatement.
package net.sqlcipher.database;

/**
 * Each call goes to Android's plain SQLite statement, so, unlike SQLCipher, nothing runs through
 * SQLCipher's encrypted native engine.
 */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    public void close() {
        statement.close();
    }
}
