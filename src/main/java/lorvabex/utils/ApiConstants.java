package lorvabex.utils;

/**
 * Backend addresses. The base address comes from the system property advisory.api.base,
 * by default the backend on this machine.
 */
public class ApiConstants {

    public static final String BASE_URL = System.getProperty("advisory.api.base", "http://localhost:8765/");
    public static final String ADVISORY_PACKAGES_URL = BASE_URL + "advisory/packages";
    public static final String ENROLL_ADVISORY_PACKAGE_URL = BASE_URL + "advisory/enroll";
}
