package accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import agent.request.LaunchRequest;

/**
 * The platform node provider of a LaunchRequest role 9: each call goes to the request.
 */
public final class NodeProvider extends AccessibilityNodeProvider {
    public final LaunchRequest owner;

    public NodeProvider(LaunchRequest owner) {
        this.owner = owner;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        NodeInfo node = this.owner.createNodeInfo(virtualViewId);
        return node == null ? null : node.info;
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return this.owner.handleCommand(virtualViewId, action, arguments);
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int focus) {
        NodeInfo node = this.owner.findFocus(focus);
        return node == null ? null : node.info;
    }
}
