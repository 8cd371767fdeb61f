/*
 * Builds the settings screen as a list of section headers and toggles handed to ParameterAdapter:
 * notification toggles from three parallel string arrays, then the shake and shake-sound toggles.
 * Taps on the build label are counted. Taps 6 to 9 open a dialog bound to the "acra.enable"
 * preference, and taps past 50 reveal a panel that opens the system ringtone picker, whose pick
 * onActivityResult stores. The dialog, the ringtone result and loadPreference all share the
 * private "com.calvifen.marmiton" SharedPreferences file. onResume reports launches from a
 * notification or deeplink to AnalyticsManager.
 */
package com.calvifen.marmiton.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calvifen.common.ga.GoogleAnalyticsListener;
import com.calvifen.marmiton.androidApp.MarmitonApplication;
import com.calvifen.marmiton.R;
import com.calvifen.marmiton.adapter.ParameterAdapter;
import com.calvifen.marmiton.enums.ParameterEnum;
import com.calvifen.marmiton.object.SectionItem;
import com.calvifen.marmiton.old.common.MCommon;
import com.calvifen.marmiton.old.datas.ParameterItem;
import com.calvifen.marmiton.task.AnalyticsManager;
import com.calvifen.marmiton.util.SmartHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ParameterActivity extends DrawerActivity implements GoogleAnalyticsListener {

    /**
     * Counts taps on the build label for the life of this activity instance. It is never reset, so
     * the tap thresholds apply to the running total.
     */
    private int buildFieldClickCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smartInfo = SmartHelper.createDefaultSmart("384652");
        // Registers this activity as its own analytics listener, which supplies getScreen and
        // getCustomDimensions below.
        setGoogleAnalyticsListener(this);
        setContentView(R.layout.activity_parameter);
        setTitle(R.string.params);

        // The three arrays are read with the same index i, so they must share length and order. A
        // title or description array shorter than the key array throws
        // ArrayIndexOutOfBoundsException.
        String[] notificationsKeys = getResources().getStringArray(R.array.notification_keys);
        String[] notificationsTitleString = getResources().getStringArray(R.array.notification_titles);
        String[] notificationsDescriptionString = getResources().getStringArray(R.array.notification_descriptions);
        ArrayList<Object> elements = new ArrayList<>();
        elements.add(new SectionItem(getString(R.string.notif_button_title)));


        for (int i = 0; i < notificationsKeys.length; i++) {
            // "mmtdealsfr" and "mmtdailyfr" get no row. "mmtddealfr" gets extra text after a blank
            // line, and every other key is shown as is.
            if( notificationsKeys[i].equals("mmtdealsfr") || notificationsKeys[i].equals("mmtdailyfr")){
                // These keys are not listed
            }
            else {
                // Each toggle starts from loadPreference, so a key that was never saved shows as
                // enabled.
                if(!notificationsKeys[i].equals("mmtddealfr"))
                    elements.add(new ParameterItem(notificationsKeys[i], notificationsTitleString[i], notificationsDescriptionString[i], loadPreference(notificationsKeys[i]), ParameterEnum.NOTIFICATION));
                else{
                    final String description = notificationsDescriptionString[i] + "\n\n" + getString(R.string.activity_tutorial_daily_pepites_enable_notif);
                    elements.add(new ParameterItem(notificationsKeys[i], notificationsTitleString[i], description, loadPreference(notificationsKeys[i]), ParameterEnum.NOTIFICATION));
                }
            }

        }

        //SHAKER PARAMETERS
        elements.add(new SectionItem(getString(R.string.param_shaker_title)));
        boolean shakeable = MCommon.isShakeable(this);
        elements.add(new ParameterItem("shaker", getString(R.string.shake_on), "", shakeable, ParameterEnum.SHAKER));


        boolean soundable = MCommon.isShakeSoundEnable(this);
        elements.add(new ParameterItem("shakerSound", getString(R.string.activate_shaker_sound), "", soundable, ParameterEnum.SOUND));

        ListView list = (ListView) findViewById(R.id.list_parameter);
        // The adapter gets headers and toggles mixed in one list, in the order built above, which
        // is the order they are displayed.
        list.setAdapter(new ParameterAdapter(this, elements));
        final TextView buildText = (TextView) findViewById(R.id.text_build);
        if (buildText != null) {
            buildText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is set again on every tap, so the first tap already shows the
                    // version.
                    buildText.setText("Build: " + MarmitonApplication.getInstance().getVersionName()+".701");

                    ParameterActivity.this.buildFieldClickCount++;
                    // The bounds are strict, so taps 6, 7, 8 and 9 each open a new dialog, while
                    // tap 5 and tap 10 onward open none.
                    if (ParameterActivity.this.buildFieldClickCount > 5 && ParameterActivity.this.buildFieldClickCount < 10)
                        ParameterActivity.this.launchParameterAlertDialog();

                    // From the 51st tap on, every tap calls showNotificationSettingsView again,
                    // which replays the animation and sets the click listener again.
                    if (ParameterActivity.this.buildFieldClickCount > 50) {
                        showNotificationSettingsView();
                    }

                }
            });
        }
    }

    /**
     * Makes the hidden notification layout visible with a scale-in animation and turns it into a
     * button that opens the system notification ringtone picker. The picker's answer comes back
     * through onActivityResult under request code 6.
     */
    private void showNotificationSettingsView() {
        final View notificationSettingsView = findViewById(R.id.layout_notification);

        if (notificationSettingsView != null) {
            notificationSettingsView.setVisibility(View.VISIBLE);
            Animation an = AnimationUtils.loadAnimation(this, R.anim.scale_in);
            // Overrides the duration from the animation resource with 500 ms.
            an.setDuration(500);
            notificationSettingsView.setAnimation(an);
            notificationSettingsView.animate();
            an.start();
            findViewById(R.id.layout_notification).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Son");
                    // No existing URI is passed, so the picker opens without a current selection.
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                    // Request code 6 is the value onActivityResult checks to recognise the
                    // picker's answer.
                    startActivityForResult(intent, 6);
                }
            });
        }
    }

    /**
     * Shows a dialog whose checkbox mirrors the "acra.enable" preference, which is false when
     * unset. Each toggle is written at once, so the "Enregistrer" button needs no listener and
     * only closes the dialog.
     */
    public void launchParameterAlertDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View alertDialogLayout = inflater.inflate(R.layout.activity_parameter_alert_dialog, null);
            CheckBox acra = (CheckBox) alertDialogLayout.findViewById(R.id.checkbox_acra);
            final SharedPreferences prefs = getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);

            acra.setChecked(prefs.getBoolean("acra.enable", false));
            acra.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor edit = prefs.edit();
                    if (isChecked)
                        edit.putBoolean("acra.enable", true);
                    else {
                        edit.putBoolean("acra.enable", false);
                    }
                    // apply writes in the background, so the change counts even if the dialog is
                    // closed without pressing the button.
                    edit.apply();
                }
            });


            builder.setTitle("Param\u00e8tre")
                    .setIcon(R.drawable.icon)
                    .setView(alertDialogLayout)
                    .setPositiveButton("Enregistrer", null);
            builder.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Intent intent = getIntent();
        // Because && binds tighter than ||, this reports when "messageID" is present, or when
        // "batchPushPayload" and "fromPush" are both present.
        if (intent.hasExtra("messageID") || intent.hasExtra("batchPushPayload") && intent.hasExtra("fromPush")) {
            AnalyticsManager.getInstance().onLaunchFromNotification(getApplicationContext(), getString(R.string.auf_notification_parameter), null);
            // Removing these extras stops later resumes from reporting the same launch again.
            // "batchPushPayload" stays, but without "fromPush" the second condition fails.
            intent.removeExtra("messageID");
            intent.removeExtra("fromPush");
        }
        // deeplink is an inherited field, and only links with the app's own scheme are reported.
        if (deeplink != null && deeplink.startsWith(getString(R.string.deeplink_scheme)))
            AnalyticsManager.getInstance().onReceiveDeeplink(getApplicationContext(), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful answer to request code 6 is handled. A null picked URI leaves the
        // stored ringtone values as they were.
        if (resultCode == Activity.RESULT_OK && requestCode == 6) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            SharedPreferences preferences = getSharedPreferences("com.calvifen.marmiton", MODE_PRIVATE);
            if (uri != null) {
                String chosenRingtone = uri.toString();
                SharedPreferences.Editor edit = preferences.edit();
                // The flag and the URI string are saved together, so a saved URI is always paired
                // with the flag.
                edit.putBoolean("custom_ringtone_selected", true);
                edit.putString("custom_ringtone_uri", chosenRingtone);
                edit.apply();
            }
        }
    }

    /**
     * Reads a toggle from the shared preferences file. It returns true for a key that was never
     * written, so notifications default to on.
     */
    protected boolean loadPreference(final String item) {
        SharedPreferences prefs = getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
        return prefs.getBoolean(item, true);
    }

    @Override
    public HashMap<Integer, String> getCustomDimensions() {
        return null;
    }

    @Override
    public String getScreen() {
        return "notifications-params";
    }
}
