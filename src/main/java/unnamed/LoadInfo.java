package unnamed;

/** A load's details. */
public final class LoadInfo {
}
