package base;

import java.io.Serializable;

/**
 * The failed outcome of a resumed computation; it carries the throwable in place of a value.
 */
public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
