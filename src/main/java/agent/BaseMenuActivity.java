package agent;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import app.base.ActionBarDelegate;
import com.sysaza.agent.MainActivity;
import com.sysaza.agent.R;
import com.sysaza.agent.SettingsActivity;

public abstract class BaseMenuActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        ActionBarDelegate delegate = this.getActionBarDelegate();
        if (delegate.collapsePending) {
            delegate.collapsePending = false;
            delegate.setShowTitle(false);
        }

        this.getActionBarDelegate().setHomeButtonEnabled(true);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_base, menu);
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setElevation(0.0F);
        }

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_model_home && item.getItemId() != android.R.id.home) {
            if (item.getItemId() == R.id.action_settings) {
                this.startActivity(new Intent(this.getApplicationContext(), SettingsActivity.class));
                return true;
            }

            return super.onOptionsItemSelected(item);
        } else {
            this.startActivity(new Intent(this.getApplicationContext(), MainActivity.class));
            return true;
        }
    }
}
