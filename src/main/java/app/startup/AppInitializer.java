package app.startup;

import exceptions.WrappedException;
import shared.CommonUtils;
import tracing.TraceSupport;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import com.sysaza.agent.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton that builds each discovered Component class once, dependencies before
 * dependents, and caches what create returns.
 */
public final class AppInitializer {

    public static final Object LOCK = new Object();
    public static volatile AppInitializer instance;

    public final Context appContext;
    public final HashSet discoveredComponents;
    public final HashMap components;

    public AppInitializer(Context context) {
        // Keeps the application context, not the caller's, so a passed Activity is not held by the
        // singleton.
        this.appContext = context.getApplicationContext();
        this.discoveredComponents = new HashSet();
        this.components = new HashMap();
    }

    /**
     * Double-checked locking; the volatile field makes the constructed object visible to other
     * threads. Only the first context passed is ever used.
     */
    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    // Collects the metadata entries whose value is the startup marker and initializes them.
    public final void discoverComponents(Bundle bundle) {
        String startupValue = this.appContext.getString(R.string.startup);
        if (bundle != null) {
            try {
                // One set for the whole run holds the classes whose create has not yet finished on
                // the current path.
                HashSet initializing = new HashSet();
                Iterator<String> keys = bundle.keySet().iterator();
                while (true) {
                    boolean hasNext = keys.hasNext();
                    HashSet discovered = this.discoveredComponents;
                    if (!hasNext) {
                        // Initialization starts only after every key has been scanned.
                        Iterator classes = discovered.iterator();
                        while (classes.hasNext()) {
                            initializeComponent((Class) classes.next(), initializing);
                        }
                        return;
                    } else {
                        String next = keys.next();
                        if (startupValue.equals(bundle.getString(next, null))) {
                            // A matching key that names no loadable class aborts discovery;
                            // loadable classes that are not Components are skipped.
                            Class<?> cls = Class.forName(next);
                            if (Component.class.isAssignableFrom(cls)) {
                                discovered.add(cls);
                            }
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                throw new WrappedException(e);
            }
        }
    }

    // Initializes the dependencies first; a class met again on the current path is a cycle.
    public final Object initializeComponent(Class cls, HashSet initializing) {
        HashMap initialized = this.components;
        boolean tracing = TraceSupport.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(CommonUtils.truncateSectionLabel(cls.getSimpleName()));
            }
            // Checked before the cache, so re-entering a class still being built fails instead of
            // recursing forever.
            if (initializing.contains(cls)) {
                throw new IllegalStateException("Cannot initialize " + cls.getName() + ". Cycle detected.");
            }
            if (!initialized.containsKey(cls)) {
                initializing.add(cls);
                try {
                    // Needs a no-argument constructor. Any failure here or deeper, including a
                    // nested cycle error, surfaces as WrappedException.
                    Component component = (Component) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    List dependencies = component.dependencies();
                    if (!dependencies.isEmpty()) {
                        Iterator it = dependencies.iterator();
                        while (it.hasNext()) {
                            Class dependency = (Class) it.next();
                            if (!initialized.containsKey(dependency)) {
                                initializeComponent(dependency, initializing);
                            }
                        }
                    }
                    Object result = component.create(this.appContext);
                    // Removed only on success.
                    initializing.remove(cls);
                    initialized.put(cls, result);
                } catch (Throwable th) {
                    throw new WrappedException(th);
                }
            }
            // A null result from create is cached too, since the check uses containsKey.
            return initialized.get(cls);
        } finally {
            Trace.endSection();
        }
    }
}
