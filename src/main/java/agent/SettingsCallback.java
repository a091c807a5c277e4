package agent;

import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.sysaza.agent.SettingsFragment;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import adapter.WorkCallbackAdapter;

import execution.CompleterHandler;

import execution.DirectExecutor;

import futures.CompletionHandler;

import futures.WorkInput;

import futures.WorkListener;

import jobs.WorkRequest;

import outcome.WorkSuccess;

import agent.request.Callback;

import agent.request.RequestResult;

import work.MainThreadTask;

import work.WorkSpec;

// kind 0: diagnostics report, 1: auth test, 3: foreground work, 4: background work, other: synchronous wait
public final class SettingsCallback implements Callback, WorkListener {
    /**
     * first and second hold kind-specific payloads. The casts in each branch throw
     * ClassCastException if they do not match the kind.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public SettingsCallback(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * This constructor always yields kind 4, which doWork handles in its default branch.
     */
    public SettingsCallback(Executor executor, WorkCallbackAdapter adapter) {
        kind = 4;
        first = executor;
        second = (WorkRequest) adapter;
    }

    @Override
    public Object doWork(WorkInput input) {
        // Only kind 3 is special here. Every other kind takes the default branch, which casts
        // second to WorkRequest.
        switch (kind) {
            case 3:
                {
                    Executor executor = (Executor) first;
                    WorkSpec info = (WorkSpec) second;
                    AtomicBoolean cancelled = new AtomicBoolean(false);
                    // The same AtomicBoolean goes to both the cancel handler and the queued task,
                    // linking cancellation to that work.
                    CompleterHandler handler = new CompleterHandler(cancelled, 0);
                    CompletionHandler heldCompleter = input.cancellationFuture;

                    // With no cancellation future no listener is attached, and the shared flag
                    // stays false.
                    if (heldCompleter != null) {
                        heldCompleter.addListener(handler, DirectExecutor.INSTANCE);
                    }

                    // The work is queued, and doWork returns at once with a marker rather than the
                    // work's result.
                    executor.execute(new MainThreadTask(cancelled, input, info, 4));
                    return "setForegroundAsync";
                }
            default:
                {
                    Executor executor = (Executor) first;
                    WorkRequest resolver = (WorkRequest) second;
                    AtomicBoolean cancelled = new AtomicBoolean(false);
                    CompleterHandler handler = new CompleterHandler(cancelled, 1);
                    CompletionHandler heldCompleter = input.cancellationFuture;

                    if (heldCompleter != null) {
                        heldCompleter.addListener(handler, DirectExecutor.INSTANCE);
                    }

                    executor.execute(new MainThreadTask(cancelled, input, (WorkCallbackAdapter) resolver));
                    return WorkSuccess.INSTANCE;
                }
        }
    }

    @Override
    public void onComplete(RequestResult result) {
        switch (kind) {
            case 0:
                {
                    SettingsFragment fragment = (SettingsFragment) first;
                    // Cancel the progress toast
                    ((Toast) second).cancel();

                    // Check result
                    if (result.isSuccess()) {
                        // The dialog builder is only stored in pendingDialog. Nothing here shows
                        // it.
                        fragment.pendingDialog = new AlertDialog.Builder(fragment.getContext())
                                .setTitle("Connection Diagnostics Sent")
                                .setMessage("Your device information was sent to Example Labs. Contact support for more information.")
                                .setPositiveButton(android.R.string.ok, null)
                                .setIcon(android.R.drawable.ic_dialog_alert);
                    } else {
                        fragment.pendingDialog = new AlertDialog.Builder(fragment.getContext())
                                .setTitle("Connection Error")
                                .setMessage("Your device cannot connect to the internet. Please contact your IT support department to resolve connection issues.")
                                .setPositiveButton(android.R.string.ok, null)
                                .setIcon(android.R.drawable.ic_dialog_alert);
                    }
                    return;
                }
            case 1:
                {
                    // The single-element arrays act as out-parameters read by the caller after
                    // completion.
                    boolean[] loaded = (boolean[]) first;
                    Exception[] problem = (Exception[]) second;
                    boolean success = result.isSuccess();
                    Throwable error = result.error;
                    if (success) {
                        loaded[0] = true;
                        Log.i("NWAGENT-TEST-UTILS", "test auth loaded remote data");
                    } else {
                        // On failure result.error is dereferenced, so a failed result must carry a
                        // non-null error.
                        Log.i("NWAGENT-TEST-UTILS", "test auth remote fail: " + error.getMessage());
                        problem[0] = new Exception("Couldn't test auth: " + error.getMessage(), error);
                    }
                    return;
                }
            default:
                {
                    Object monitor = first;
                    RequestResult[] outResult = (RequestResult[]) second;
                    // notify must be called while holding monitor, or it throws
                    // IllegalMonitorStateException. The result is written first so the woken
                    // waiter sees it. Only one waiter is woken.
                    synchronized (monitor) {
                        outResult[0] = result;
                        monitor.notify();
                        return;
                    }
                }
        }
    }
}
