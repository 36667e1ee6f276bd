/*
 * Turns a DatabaseHelperConfig into a DatabaseHelper for that database.
 */
package unnamed;

public interface DatabaseHelperFactory {
    DatabaseHelper create(DatabaseHelperConfig config);
}
