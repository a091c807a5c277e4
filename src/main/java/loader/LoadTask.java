package loader;

import java.util.concurrent.ThreadPoolExecutor;

import emoji.MetadataLoader;
import helper.LoaderCallback;

/**
 * Background step of a loader, chosen by kind: 1 loads emoji metadata on the loader's executor.
 */
public final class LoadTask implements Runnable {
    public final MetadataLoader loader;
    public final LoaderCallback callback;
    public final ThreadPoolExecutor executor;
    public final int kind;

    public LoadTask(MetadataLoader loader, LoaderCallback callback, ThreadPoolExecutor executor, int kind) {
        this.loader = loader;
        this.callback = callback;
        this.executor = executor;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                // The app ships no emoji font and names no font provider, so loading fails; the
                // executor is shut down either way.
                try {
                    this.callback.onFailed(new RuntimeException("EmojiCompat font provider not available on this device."));
                } finally {
                    this.executor.shutdown();
                }
                break;
        }
    }
}
