package unnamed;

/** A stream being read. */
public interface StreamInput {
}
