package outcome;

/**
 * The outcome of work that finished successfully.
 */
public final class WorkSuccess {
    public static final WorkSuccess INSTANCE = new WorkSuccess();

    private WorkSuccess() {
    }
}
