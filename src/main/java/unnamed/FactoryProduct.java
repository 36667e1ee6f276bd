package unnamed;

/** What a factory hands out. */
public final class FactoryProduct {
}
