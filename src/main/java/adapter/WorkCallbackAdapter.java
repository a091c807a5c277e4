package adapter;

import jobs.WorkRequest;

/**
 * Background work that SettingsCallback (kind 4) queues on its executor.
 */
public interface WorkCallbackAdapter extends WorkRequest {
}
