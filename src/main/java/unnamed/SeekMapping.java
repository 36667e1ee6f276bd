package unnamed;

/** How a stream can be sought. */
public interface SeekMapping {
}
