/*
 * Copies a file into an output stream passed in as an Object, reporting progress as a Float
 * through another StreamWriter after every 64 KiB block.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes a whole file and tells the progress callback the share sent after each block. */
public final class ProgressFileWriter implements StreamWriter {
    public final File file;
    public final MeetingApiClient client;
    public final long total;
    public final StreamWriter progress;

    public ProgressFileWriter(File file, MeetingApiClient client, long total, StreamWriter progress) {
        this.file = file;
        this.client = client;
        this.total = total;
        this.progress = progress;
    }

    @Override
    public void write(Object value) throws IOException {
        OutputStream out = (OutputStream) value;
        // Only the file input is closed here; the output stream stays open for its owner.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            long sent = 0;
            for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
                sent += read;
                // Capped at 1 when more than total bytes are sent; with total 200000 the first
                // 65536 bytes report about 0.33. An empty file reports nothing.
                progress.write(Math.min(1f, (float) sent / total));
            }
        }
    }
}
