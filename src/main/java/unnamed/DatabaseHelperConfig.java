package unnamed;

import android.content.Context;

/** A database to open: file name (null for one in memory), schema callback and where it lives. */
public final class DatabaseHelperConfig {
    public final Context context;
    public final String name;
    public final DatabaseHelperCallback callback;
    public final boolean useNoBackupDirectory;
    public final boolean allowDataLossOnRecovery;

    public DatabaseHelperConfig(Context context, String name, DatabaseHelperCallback callback,
            boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
        this.context = context;
        this.name = name;
        this.callback = callback;
        this.useNoBackupDirectory = useNoBackupDirectory;
        this.allowDataLossOnRecovery = allowDataLossOnRecovery;
    }
}
