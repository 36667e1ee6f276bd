package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/** The platform's SQLiteOpenHelper, run by a DatabaseHelperCallback. */
public final class FrameworkDatabaseHelper extends SQLiteOpenHelper implements DatabaseHelper {
    public final DatabaseHelperCallback callback;

    public FrameworkDatabaseHelper(Context context, String name, DatabaseHelperCallback callback,
            boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        // An absolute path puts the file in the no-backup folder. Without leave to lose data, a
        // corrupt file is kept and the error reaches the caller; the default handler deletes it.
        super(context, name != null && useNoBackupDirectory
                ? new File(context.getNoBackupFilesDir(), name).getPath() : name,
                null, callback.version, allowDataLossOnRecovery ? null : db -> { });
        this.callback = callback;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        callback.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        callback.onUpgrade(db, oldVersion, newVersion);
    }
}
