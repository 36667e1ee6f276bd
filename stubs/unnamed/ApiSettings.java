package unnamed;

/** Stand-in for Play services' GoogleApi.Settings. */
public final class ApiSettings {
    public static final ApiSettings DEFAULT = new ApiSettings();

    private ApiSettings() {}
}
