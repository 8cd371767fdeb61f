package app.device2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;

import com.lorveria.helper.PreferenceHelper;

/** The app's launch count (one per SDK start, kept in preferences) and the device facts the SDK reports. */
public class SystemState implements Counter {
    private static final String KEY_LAUNCHES = "SPT_SYSTEM_STATE_LAUNCHES";
    private static SystemState instance;

    private int launches;

    private SystemState(Context context) {
        launches = PreferenceHelper.getInt(context, KEY_LAUNCHES);
    }

    public static synchronized SystemState getInstance(Context context) {
        if (instance == null) instance = new SystemState(context.getApplicationContext());
        return instance;
    }

    public synchronized void increment() {
        launches++;
    }

    public synchronized void saveToPrefs(Context context) {
        PreferenceHelper.putInt(context, KEY_LAUNCHES, launches);
    }

    @Override
    public synchronized int count() {
        return launches;
    }

    public String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getManufacturerModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getSdkVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Battery level in percent, or -1 when unknown. */
    public static int getBatteryLevel(Context context) {
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return -1;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }
}
