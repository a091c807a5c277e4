package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import exceptions.WrappedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    static final List<String> created = new ArrayList<>();

    public static class Base implements Component {
        public Object create(Context context) {
            created.add(getClass().getSimpleName());
            return getClass().getSimpleName();
        }

        public List dependencies() {
            return Collections.emptyList();
        }
    }

    public static class Leaf extends Base { }

    public static class Top extends Base {
        public List dependencies() {
            return Arrays.asList(Leaf.class);
        }
    }

    public static class CycleA extends Base {
        public List dependencies() {
            return Arrays.asList(CycleB.class);
        }
    }

    public static class CycleB extends Base {
        public List dependencies() {
            return Arrays.asList(CycleA.class);
        }
    }

    @Test
    public void dependenciesFirstOnceAndCycleFails() {
        created.clear();
        AppInitializer.instance = null;
        AppInitializer init = AppInitializer.getInstance(RuntimeEnvironment.getApplication());
        // components named in the manifest metadata with the startup marker; other entries are skipped
        Bundle metadata = new Bundle();
        metadata.putString(Top.class.getName(), "androidx.startup");
        metadata.putString(Leaf.class.getName(), "androidx.startup");
        metadata.putString(CycleA.class.getName(), "something else");
        init.discoverComponents(metadata);
        assertEquals(Arrays.asList("Leaf", "Top"), created);
        assertSame(init, AppInitializer.getInstance(null));
        assertEquals("Top", init.initializeComponent(Top.class, new HashSet()));
        assertEquals(2, created.size());

        WrappedException error = assertThrows(WrappedException.class, () -> init.initializeComponent(CycleA.class, new HashSet()));
        Throwable cause = error;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertTrue(cause.getMessage(), cause instanceof IllegalStateException && cause.getMessage().contains("Cycle detected"));
    }
}
