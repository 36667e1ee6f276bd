package unnamed;

/** A view model with no state. */
public class BasicViewModel {
}
