// Stands in for androidx.lifecycle.LifecycleOwner (R8 name s): whatever has a lifecycle.
package androidx.lifecycle;

public interface s_2 {
    // getLifecycle()
    Lifecycle e();
}
