/*
 * An immutable pair of counts, dropped and rendered buffers, from one decoder report.
 */
package unnamed;

/** Buffer counts of one decoder report. */
public final class DecoderStats {
    public final int droppedBuffers;
    public final int renderedBuffers;

    public DecoderStats(int droppedBuffers, int renderedBuffers) {
        this.droppedBuffers = droppedBuffers;
        this.renderedBuffers = renderedBuffers;
    }
}
