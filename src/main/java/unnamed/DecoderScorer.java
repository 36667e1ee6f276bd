package unnamed;

/** Scores a decoder for a format: 0 when it cannot play the format. */
public interface DecoderScorer {
    int matchPackage(Object obj);
}
