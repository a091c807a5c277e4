package app.startup;

import android.content.Context;

import java.util.List;

/**
 * A startup component that AppInitializer creates once, after the component classes that
 * dependencies() lists.
 */
public interface Component {
    Object create(Context context);

    List dependencies();
}
