package agent.request;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Whole-file text reads and writes. A write goes to "<path>.tmp" first and then replaces the file
 * in one rename, so a reader running at the same time sees the old text or the new, never a part.
 */
public final class FileStore {
    public final String path;

    public FileStore(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Returns the file's text, or null when the file is missing or cannot be read.
     */
    public static String readText(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String read(String path) {
        return readText(path);
    }

    // Writers take turns, so two writes never share the temporary file.
    public static synchronized void writeText(String path, String text) throws IOException {
        File file = new File(path);
        File pending = new File(path + ".tmp");
        Files.write(pending.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Files.move(pending.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    public static void write(String path, String text) throws IOException {
        writeText(path, text);
    }

    /**
     * The temporary file of a write to path that has not replaced the file yet, or null.
     */
    public static File pendingFile(String path) {
        File pending = new File(path + ".tmp");
        return pending.exists() ? pending : null;
    }
}
