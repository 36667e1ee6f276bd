package unnamed;

import java.io.File;

public final class FileUtils {
    private FileUtils() {}

    /** The name up to its last dot; a name without a dot is returned whole. */
    public static String nameWithoutExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
