package unnamed;

import java.io.File;
import java.io.FileFilter;

/** Accepts the recordings on the device except the one of the given meeting (null: none). */
public final class RecordingFileFilter implements FileFilter {
    public final String skippedId;

    public RecordingFileFilter(String skippedId) {
        this.skippedId = skippedId;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && !FileUtils.nameWithoutExtension(file).equals(skippedId);
    }
}
