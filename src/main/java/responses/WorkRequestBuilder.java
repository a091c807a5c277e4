package responses;

/**
 * The parsed outcome of a queued request, handed to the delivery: tag is the answer's body text
 * on success, result the error on failure (null on success). An intermediate response leaves the
 * request open.
 */
public final class WorkRequestBuilder {
    public final Object tag;
    public final WorkResult result;
    public boolean intermediate;

    public WorkRequestBuilder(Object tag, WorkResult result) {
        this.tag = tag;
        this.result = result;
    }
}
