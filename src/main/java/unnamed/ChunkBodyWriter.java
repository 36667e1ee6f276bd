/*
 * Streams one byte range of a file into the OutputStream passed to write. It reads 8 KiB at a time
 * through a RandomAccessFile that is closed when done.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/** Writes the bytes [start, end) of a file that may still be growing. */
public final class ChunkBodyWriter implements StreamWriter {
    public final File file;
    public final long start;
    public final long end;

    public ChunkBodyWriter(File file, long start, long end) {
        this.file = file;
        this.start = start;
        this.end = end;
    }

    @Override
    public void write(Object value) throws IOException {
        OutputStream out = (OutputStream) value;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            long left = end - start;
            while (left > 0) {
                // Never asks for more than is left, so the last read stops exactly at end; for
                // example, 20000 bytes go as 8192, 8192 and 3616.
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) throw new IOException("file shorter than the chunk");
                out.write(buffer, 0, read);
                left -= read;
            }
        }
    }
}
