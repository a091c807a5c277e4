package compat;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * Read side of content being received (a platform ContentInfo).
 */
public interface ContentSource {
    ClipData getClip();

    int getFlags();

    int getSource();

    ContentInfo toContentInfo();
}
