package app.work.constraints;

public final class ConstraintTaskRunner implements Runnable {
    public final int mode;
    public final ConstraintDispatcher owner;

    public ConstraintTaskRunner(ConstraintDispatcher dispatcher, int mode) {
        this.mode = mode;
        this.owner = dispatcher;
    }

    @Override
    public final void run() {
        ConstraintDispatcher dispatcher = this.owner;
        // Only mode 0 starts the dispatcher; every other value, not just 1, stops it.
        switch (this.mode) {
            case 0:
                ConstraintDispatcher.start(dispatcher);
                break;
            default:
                ConstraintDispatcher.stop(dispatcher);
                break;
        }
    }
}
