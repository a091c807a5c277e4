package core;

import java.util.Locale;

/**
 * One message between the agent and a client: its type, its id (a response carries the request's
 * id), its data (decompressed) and the package that sent it.
 */
public final class Message {
    public final int kind;
    public String type;
    public String id;
    public Object data;
    public String owner;

    public Message(int kind) {
        this.kind = kind;
    }

    // Type names are compared trimmed and upper-case.
    public static String normalize(String type) {
        return type.trim().toUpperCase(Locale.ROOT);
    }
}
