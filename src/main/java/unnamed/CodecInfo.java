package unnamed;

/** A codec by name and the MIME type it decodes. */
public final class CodecInfo {
    public final String name;
    public final String mimeType;

    public CodecInfo(String name, String mimeType) {
        this.name = name;
        this.mimeType = mimeType;
    }

    /**
     * The format plays when its sample MIME type is this codec's; unless requireExactMime, also
     * when its alternative MIME type is.
     */
    public boolean isFormatSupported(TrackFormat format, boolean requireExactMime) {
        return mimeType.equals(format.sampleMimeType)
                || (!requireExactMime && mimeType.equals(CodecSelector.getAlternativeMimeType(format)));
    }
}
