package unnamed;

/** A part of the library that needs Bootstrap first. */
public interface Component {
}
