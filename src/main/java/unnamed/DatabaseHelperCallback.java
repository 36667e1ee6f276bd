package unnamed;

import android.database.sqlite.SQLiteDatabase;

/** The schema's version and how to make it or bring an older one up to it. */
public abstract class DatabaseHelperCallback {
    public final int version;

    public DatabaseHelperCallback(int version) {
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
