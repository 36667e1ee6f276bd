package unnamed;

import java.io.IOException;

/** Work that loads off the main thread. */
public interface BackgroundLoadable {
    void load() throws IOException;

    void cancelLoad();
}
