package xaero.map;

/** Stand-in for Xaero's World Map session: there is one current session while a world is joined. */
public class WorldMapSession {
    private static WorldMapSession currentSession;

    private final MapProcessor mapProcessor = new MapProcessor();

    public static WorldMapSession getCurrentSession() {
        return currentSession;
    }

    /** What joining a world (a new session) or leaving it (null) does. */
    public static void setCurrentSession(WorldMapSession session) {
        currentSession = session;
    }

    public MapProcessor getMapProcessor() {
        return mapProcessor;
    }
}
