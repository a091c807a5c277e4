package compat;

/**
 * Content being received, read through its source.
 */
public final class ContentInfoWrapper {
    public final ContentSource source;

    public ContentInfoWrapper(ContentSource source) {
        this.source = source;
    }
}
