/*
 * Makes a CodecAdapter from a CodecAdapterConfig; creation may throw IOException.
 */
package unnamed;

import java.io.IOException;

public interface CodecAdapterFactory {
    CodecAdapter createAdapter(CodecAdapterConfig config) throws IOException;
}
