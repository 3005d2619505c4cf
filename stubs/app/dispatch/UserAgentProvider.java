// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): holds the web view user agent that ad requests send.
package app.dispatch;

public class UserAgentProvider {
    public final Object lock = new Object();
    /** Set once the web view was asked; null before. */
    public String userAgent;

    /** The user agent to send when no web view can be made: the system's HTTP agent. */
    public static String getDefaultUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "";
    }
}
