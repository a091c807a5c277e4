package agent.request;

import java.util.ArrayList;

/**
 * What one read of the event queue found: the events (one JSON line each, oldest first) and a
 * message for every line that is not a JSON object; the queue's lines they were read from, and the
 * position just after the last line read.
 */
public final class EventReadout {
    public final ArrayList events = new ArrayList();
    public final ArrayList errors = new ArrayList();
    public ArrayList lines;
    public int end;
}
