// Stand-in for the Conviva LivePass SDK 2.x, which no registry serves: only the members this app
// calls. It sends nothing; it keeps the open sessions and the reported errors in fields a test can read.
package com.conviva;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide quality-of-experience sessions, one per playback.
 */
public class LivePass {

    /**
     * One open session: the player object and the content it plays.
     */
    public static class Session {
        public final Object player;
        public final ConvivaContentInfo contentInfo;
        public final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

        Session(Object player, ConvivaContentInfo contentInfo) {
            this.player = player;
            this.contentInfo = contentInfo;
        }
    }

    public static String customerKey;
    public static Context context;
    public static boolean traces;
    /** The session created last, kept after it is cleaned up. */
    public static volatile Session lastSession;
    public static final Map<Integer, Session> sessions = Collections.synchronizedMap(new HashMap<Integer, Session>());
    private static int sNextSessionId;

    public static void init(String key, Context ctx) {
        customerKey = key;
        context = ctx;
    }

    public static void toggleTraces(boolean on) {
        traces = on;
    }

    public static synchronized int createSession(Object player, ConvivaContentInfo contentInfo) {
        int sessionId = sNextSessionId++;
        lastSession = new Session(player, contentInfo);
        sessions.put(sessionId, lastSession);
        return sessionId;
    }

    /**
     * Records "severity: message" on the open session with this id; other ids are ignored.
     */
    public static void reportError(int sessionId, String message, int severity) {
        Session session = sessions.get(sessionId);
        if (session != null) {
            session.errors.add(severity + ": " + message);
        }
    }

    public static void cleanupSession(int sessionId) {
        sessions.remove(sessionId);
    }
}
