package app.result;

/**
 * Takes the result of an activity-result launcher, as its contract parsed it.
 */
public interface ResultCallback {
    void onResult(Object result);
}
