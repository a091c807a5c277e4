/*
 * A file visitor used by listRunningMarkers: during a directory walk, it appends the bare name of
 * each file matching RUNNING_* to the caller's holder list.
 */
package app.headset;

import common.FileListHolder;

import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public final class RunningFileCollector extends SimpleFileVisitor {

    /**
     * The holder is supplied by the caller, and its files list must be created before the walk
     * starts.
     */
    public final FileListHolder result;

    public RunningFileCollector(FileListHolder result) {
        this.result = result;

    }

    @Override
    public FileVisitResult visitFile(Object path, BasicFileAttributes attrs) {
        PathMatcher matcher =
                FileSystems.getDefault().getPathMatcher("glob:RUNNING_*");
        Path name = ((Path) path).getFileName();
        if (matcher.matches(name)) {
            result.files.add(String.valueOf(name));
        }
        return FileVisitResult.CONTINUE;
    }
}
