package app.work.constraints;

public final class ConstraintTaskRunner implements Runnable {
    public final int mode;
    public final ConstraintDispatcher owner;

    public ConstraintTaskRunner(ConstraintDispatcher dispatcher, int i) {
        this.mode = i;
        this.owner = dispatcher;
    }

    @Override
    public final void run() {
        int i = this.mode;
        ConstraintDispatcher dispatcher = this.owner;
        // Only mode 0 starts the dispatcher; every other value, not just 1, stops it.
        switch (i) {
            case 0:
                ConstraintDispatcher.start(dispatcher);
                break;
            default:
                ConstraintDispatcher.stop(dispatcher);
                break;
        }
    }
}
