package cache;

import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Answer bodies kept as files under root, one per key (the request's URL).
 */
public final class DiskCache {
    public final File root;

    public DiskCache(File root) {
        this.root = root;
    }

    // Returns null when nothing is cached for key.
    public synchronized String get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("DEMO-VOLLEY", "Cache read failed for " + key + ": " + e);
            return null;
        }
    }

    public synchronized void put(String key, String body) {
        try {
            this.root.mkdirs();
            Files.write(fileFor(key).toPath(), body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("DEMO-VOLLEY", "Cache write failed for " + key + ": " + e);
        }
    }

    // File name from the hash codes of the key's two halves.
    public File fileFor(String key) {
        int half = key.length() / 2;
        return new File(this.root, String.valueOf(key.substring(0, half).hashCode()) + key.substring(half).hashCode());
    }
}
