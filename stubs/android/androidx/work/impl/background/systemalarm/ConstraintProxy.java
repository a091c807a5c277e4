// Stands in for androidx.work's ConstraintProxy: the receivers of the battery, storage and network broadcasts.
package androidx.work.impl.background.systemalarm;

import app.work.constraints.ConstraintChangedReceiver;

public abstract class ConstraintProxy extends ConstraintChangedReceiver {

    public static class BatteryChargingProxy extends ConstraintProxy {
    }

    public static class BatteryNotLowProxy extends ConstraintProxy {
    }

    public static class StorageNotLowProxy extends ConstraintProxy {
    }

    public static class NetworkStateProxy extends ConstraintProxy {
    }
}
