/*
 * Orders files by last-modified time, earliest first.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

/** Oldest first. */
public final class FileModifiedComparator implements Comparator<File> {
    @Override
    public int compare(File a, File b) {
        // Long.compare avoids the overflow that subtracting two times could cause.
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
