package app.work.constraints;

import common.FileListHolder;

import android.content.Context;

import logging.Logger;
import work.WorkConfiguration;

public final class ConstraintsCommandHandler {
    public static final String TAG = Logger.tagFor("ConstraintsCmdHandler");

    public final FileListHolder fileListHolder;
    public final WorkConfiguration scheduler;
    public final int startId;

    /**
     * The file list holder runs on the component's WorkManager task executor; startId is stored
     * unchanged.
     */
    public ConstraintsCommandHandler(Context context, WorkConfiguration workConfiguration, int startId, AppComponent appComponent) {
        this.scheduler = workConfiguration;
        this.startId = startId;
        this.fileListHolder = new FileListHolder(appComponent.workManager.taskExecutor);
    }
}
