package jobs;

import futures.WorkInput;

/**
 * A piece of work run with its input.
 */
public interface WorkRequest {
    void run(WorkInput input);
}
