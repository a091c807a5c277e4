package compat;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds the content being received.
 */
public interface ContentBuilder {
    ContentInfoWrapper build();

    void setLinkUri(Uri uri);

    void setFlags(int flags);

    void setExtras(Bundle extras);
}
