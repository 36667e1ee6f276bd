package unnamed;

import java.io.IOException;

/**
 * The one callback type of MeetingApiClient: a body writer is given the output stream to write
 * to, a progress callback the share sent so far (a Float from 0 to 1).
 */
public interface StreamWriter {
    void write(Object value) throws IOException;
}
