package com.sysaza.agent.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreference;

/**
 * The settings screen's kiosk-mode switch ("switchKioskMode" in preferences.xml).
 */
public class VariableToggler extends SwitchPreference {
    public VariableToggler(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
