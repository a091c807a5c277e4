package work;

/**
 * The settings a WorkManagerConfig is built from; kind 0 asks for the defaults (WorkManager's
 * own executors). ConstraintsCommandHandler keeps it as its scheduler.
 */
public final class WorkConfiguration {
    public final int kind;

    public WorkConfiguration(int kind) {
        this.kind = kind;
    }
}
