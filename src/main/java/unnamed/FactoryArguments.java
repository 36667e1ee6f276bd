package unnamed;

/** What a factory is asked with. */
public final class FactoryArguments {
}
