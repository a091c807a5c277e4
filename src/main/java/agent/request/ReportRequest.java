package agent.request;

import android.content.Context;

import logging.ErrorLogger;

public final class ReportRequest extends NetworkRequest {
    // Builds a "name=value" line; a missing or empty value is written as NONE.
    public static String formatParam(String prefix, String name, String value) {
        if (prefix == null) {
            prefix = "";
        }
        String line = prefix + name + "=";
        return ErrorLogger.concat(value != null && !value.isEmpty() ? ErrorLogger.concat(line, value) : ErrorLogger.concat(line, "NONE"), "\n");
    }
    public ReportRequest(Context context, String path, int method, String body, Callback callback) {
        super(context, path, method, body, callback);
    }
}
