// Stands in for androidx.lifecycle.Lifecycle.State (R8 name n): the states an owner's lifecycle passes through.
package androidx.lifecycle;

public enum n_2 {
    DESTROYED,
    INITIALIZED,
    CREATED,
    STARTED,
    RESUMED
}
