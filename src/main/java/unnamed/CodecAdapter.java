package unnamed;

/** A configured, started codec. */
public interface CodecAdapter {
}
