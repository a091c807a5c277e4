package common;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * A list of file names filled by a walk (HeadsetProfile's running markers), and the executor of
 * the work that holds it (ConstraintsCommandHandler).
 */
public final class FileListHolder {
    public ArrayList files;
    public final Executor executor;

    public FileListHolder() {
        this.executor = null;
    }

    public FileListHolder(Executor executor) {
        this.executor = executor;
    }
}
