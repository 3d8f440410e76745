package xaero.common;

import xaero.common.minimap.MinimapProcessor;

/** Stand-in for Xaero's Minimap session: there is one current session while a world is joined. */
public class XaeroMinimapSession {
    private static XaeroMinimapSession currentSession;

    private final MinimapProcessor minimapProcessor = new MinimapProcessor();

    public static XaeroMinimapSession getCurrentSession() {
        return currentSession;
    }

    /** What joining a world (a new session) or leaving it (null) does. */
    public static void setCurrentSession(XaeroMinimapSession session) {
        currentSession = session;
    }

    public MinimapProcessor getMinimapProcessor() {
        return minimapProcessor;
    }
}
