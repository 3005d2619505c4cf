package http;

/**
 * The content server's base address. The code names its hosts by full address
 * (https://HOST/PATH); when the system property "glitch.content.server" holds a base address
 * (e.g. http://127.0.0.1:8080/), every such address is read from there instead, as BASE/HOST/PATH.
 */
public final class BaseAddress {
    public static final String PROPERTY = "glitch.content.server";

    private BaseAddress() {
    }

    public static String resolve(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty() || url == null || !url.startsWith("https://")) {
            return url;
        }
        return (base.endsWith("/") ? base : base + "/") + url.substring("https://".length());
    }
}
