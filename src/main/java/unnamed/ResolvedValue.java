package unnamed;

/** What a ValueResolver found for a name. */
public interface ResolvedValue {
}
