// Stand-in for an internal class of the Google Mobile Ads SDK (not served here): the store of signal collection sessions, by their request.
package session;

import com.google.android.gms.internal.ads.dt1;
import com.google.android.gms.internal.ads.gv1;

import java.util.HashMap;
import java.util.Map;

public class SessionStore {
    private final Map<dt1, gv1> sessions = new HashMap<>();

    /** A new session for {@code request}. */
    public gv1 create(dt1 request) {
        return new gv1(request);
    }

    /** Keeps {@code session} under its request, in place of an older one. */
    public void register(gv1 session) {
        sessions.put(session.request, session);
    }

    /** The session kept for {@code session}'s request. */
    public Object resolve(gv1 session) {
        return sessions.get(session.request);
    }
}
