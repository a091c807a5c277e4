// Stands in for androidx.preference.PreferenceGroupAdapter: shows a group's visible preferences as rows of a LinearLayout.
package androidx.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

public class PreferenceGroupAdapter {
    public final PreferenceGroup group;
    public final LinearLayout list;
    public final ArrayList<Preference> visible = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable syncRunnable = this::updatePreferences;

    // The list keeps its adapter as its tag; an adapter replaced there draws no more
    public PreferenceGroupAdapter(PreferenceGroup group, LinearLayout list) {
        this.group = group;
        this.list = list;
        list.setTag(this);
        group.listener = this;
        updatePreferences();
    }

    public void updatePreferences() {
        if (list.getTag() != this) {
            return;
        }
        visible.clear();
        collect(group, true);
        list.removeAllViews();
        for (Preference preference : visible) {
            list.addView(createRow(preference));
        }
    }

    // Every preference reports to this adapter; a hidden group hides its children
    private void collect(PreferenceGroup parent, boolean shown) {
        for (Preference preference : parent.preferences) {
            preference.listener = this;
            boolean rowShown = shown && preference.visible;
            if (rowShown) {
                visible.add(preference);
            }
            if (preference instanceof PreferenceGroup) {
                collect((PreferenceGroup) preference, rowShown);
            }
        }
    }

    public int positionOf(String key) {
        for (int n = 0; n < visible.size(); n++) {
            if (key.equals(visible.get(n).key)) {
                return n;
            }
        }
        return -1;
    }

    public void onPreferenceChange(Preference preference) {
        int index = visible.indexOf(preference);
        if (index >= 0 && list.getTag() == this) {
            list.removeViewAt(index);
            list.addView(createRow(preference), index);
        }
    }

    // A row: title, summary when there is one and, for a switch, its state; groups show as header rows
    private View createRow(Preference preference) {
        Context ctx = list.getContext();
        int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
        boolean enabled = preference.isEnabled();
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout texts = new LinearLayout(ctx);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(ctx);
        title.setText(preference.title);
        title.setEnabled(enabled);
        texts.addView(title);
        if (!TextUtils.isEmpty(preference.summary)) {
            TextView summary = new TextView(ctx);
            summary.setText(preference.summary);
            summary.setEnabled(enabled);
            texts.addView(summary);
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (preference instanceof SwitchPreference) {
            Switch state = new Switch(ctx);
            state.setChecked(((SwitchPreference) preference).checked);
            state.setClickable(false);
            state.setFocusable(false);
            state.setEnabled(enabled);
            row.addView(state);
        }
        if (preference instanceof PreferenceGroup) {
            title.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            row.setEnabled(enabled);
            row.setOnClickListener(v -> preference.performClick());
        }
        return row;
    }
}
