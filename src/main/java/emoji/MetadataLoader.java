package emoji;

import helper.LoaderCallback;

/**
 * Loads emoji metadata in the background and reports to the callback.
 */
public interface MetadataLoader {
    void load(LoaderCallback callback);
}
