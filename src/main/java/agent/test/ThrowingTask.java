/*
 * Work for runOnMainThread that may throw interruption or JSON errors.
 */
package agent.test;

import org.json.JSONException;

public interface  ThrowingTask {
    public void run() throws InterruptedException, JSONException;
}
