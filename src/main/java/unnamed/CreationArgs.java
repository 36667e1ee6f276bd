package unnamed;

/** What a view model is created with. */
public final class CreationArgs {
}
