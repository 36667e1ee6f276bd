package unnamed;

/** Opens a database as its config says. */
public interface DatabaseHelper {
}
