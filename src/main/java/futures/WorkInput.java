package futures;

import work.WorkSpec;

/**
 * What a running piece of work is given: the future that completes when it is cancelled (may be
 * null), and the spec it was moved to the foreground with.
 */
public class WorkInput {
    public CompletionHandler cancellationFuture;
    public WorkSpec foreground;
}
