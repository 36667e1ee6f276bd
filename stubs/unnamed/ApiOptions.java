package unnamed;

/** Stand-in for Play services' Api.ApiOptions. */
public final class ApiOptions {
    public static final ApiOptions NONE = new ApiOptions();

    private ApiOptions() {}
}
