/*
 * Runs execute on this thread and stores any Throwable it throws in error, then sets finished, so
 * another thread can poll both volatile fields for the outcome.
 */
package agent.test;

public abstract class ExceptionCapturingThread extends Thread  implements Runnable {

    public abstract void execute() throws Exception;

    public volatile Throwable error = null;
    public volatile boolean finished = false;
    @Override
    public final void run() {
        error = null;
        finished = false;
        try {
            execute();
        }
        catch (Throwable t) {
            error = t;
        }
        finished = true;
    }
}
