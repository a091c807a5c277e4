package tracing;

import android.os.Build;
import android.os.Trace;

public final class TraceSupport {

    // Trace.isEnabled exists from API 29; earlier releases count as not tracing
    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Trace.isEnabled();
    }
}
