/*
 * Settings screen that shows the app name and version and keeps a notifications switch in sync
 * with a private shared-preferences flag. Tapping its legal section opens the legal terms screen.
 * onCreate looks up the views before setupToolbar and setupView run, because setupView fills and
 * wires them. The switch starts from the notification_enabled flag, true when never stored, and
 * toggleNotification writes each change back to the same preferences file and key.
 */
package com.calvifen.marmiton.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.helper.ActivityStarter;
import com.calvifen.marmiton.base.helper.DeviceInfoHelper;
import com.calvifen.marmiton.base.helper.Log;

public class SettingActivity extends AbstractActivity {

    private Toolbar toolbar;
    protected LinearLayout legalConditionSection;
    protected Switch notificationEnabledSwitch;
    protected TextView versionInfoTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MARMITON", "Activity - onCreate - (" + this.getClass().getSimpleName() + ")");

        setContentView(R.layout.activity_setting);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        legalConditionSection = (LinearLayout) findViewById(R.id.legal_section_layout);
        versionInfoTextView = (TextView) findViewById(R.id.version_info);
        notificationEnabledSwitch = (Switch) findViewById(R.id.notification_enabled);

        setupToolbar(toolbar, true, true);
        setupView();

        Toast.makeText(this, "TODO Review features implementation and layout", Toast.LENGTH_SHORT).show();
    }

    /**
     * Setup views.
     */
    public void setupView() {
        // The version code is turned into a string, then formatted into setting_version_info
        // together with the app name and version name.
        String appName = getString(R.string.app_name);
        String versionName = DeviceInfoHelper.getVersionName(getApplicationContext());
        int versionCode = DeviceInfoHelper.getVersionCode(getApplicationContext());
        versionInfoTextView.setText(getString(R.string.setting_version_info, appName, versionName, "" + versionCode));

        // The preferences file name and key here must match those in toggleNotification. Otherwise
        // the switch would show a value other than the one saved.
        final SharedPreferences sp = getApplicationContext().getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
        boolean enabled = sp.getBoolean("notification_enabled", true);
        // The state is set before the listener is attached, so restoring the stored value does not
        // write it back.
        notificationEnabledSwitch.setChecked(enabled);

        if (notificationEnabledSwitch != null) {
            notificationEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    toggleNotification(buttonView, isChecked);
                }
            });
        }
        if (legalConditionSection != null) {
            legalConditionSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLegalConditionsView();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // Home acts as back and is reported as consumed; every other item goes to the
            // superclass.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;

    }

    /**
     * Store notification settings.
     */
    protected void toggleNotification(final CompoundButton buttonView, boolean isChecked) {
        final SharedPreferences sp = getApplicationContext().getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        // apply() changes the in-memory value at once and writes to disk in the background without
        // reporting failure.
        editor.putBoolean("notification_enabled", isChecked);
        editor.apply();
    }

    /**
     * Show legal conditions activity.
     */
    public void showLegalConditionsView() {
        // Opening the legal terms screen is handed to ActivityStarter, with this activity as the
        // starting context.
        ActivityStarter.startLegalsActivity(this, 23);
    }
}
