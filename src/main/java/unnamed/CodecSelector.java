package unnamed;

public final class CodecSelector {
    private CodecSelector() {}

    /**
     * Another MIME type whose decoders play the format, or null. E-AC-3 JOC carries a plain E-AC-3
     * stream, which an E-AC-3 decoder plays without the objects.
     */
    public static String getAlternativeMimeType(TrackFormat format) {
        return "audio/eac3-joc".equals(format.sampleMimeType) ? "audio/eac3" : null;
    }
}
