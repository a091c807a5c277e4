// Stands in for the action AndroidX's saved-state registry runs when it attaches to its owner (R8 name J).
package androidx.lifecycle;

public interface J {
    // Runs once, from SavedStateController.attach(), while the owner is still INITIALIZED.
    void b();
}
