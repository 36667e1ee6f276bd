package unnamed;

/** An instance handed out by a supplier. */
public final class ProvidedInstance {
}
