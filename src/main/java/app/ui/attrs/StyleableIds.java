package app.ui.attrs;

/**
 * Entries in each array are kept in ascending numeric order.
 */
public abstract class StyleableIds {
  public static final int[] layoutAttrs = {2130969238, 2130969681};
  public static final int[] themeAttrs = {
    16842931,
    2130969251,
    2130969252,
    2130969253,
    2130969302,
    2130969312,
    2130969313
  };
}
