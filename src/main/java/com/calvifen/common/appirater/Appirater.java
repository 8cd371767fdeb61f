package com.calvifen.common.appirater;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.calvifen.common.util.AlertDialogProvider;

/**
 * Class that contains static methods to quickstart Appirater process
 * 
 */
public class Appirater {
    /**
     * 5 days in milliseconds
     */
    private static final long FIVE_DAYS = 432000000;

    /**
     * Count this launch and show the rating dialog when the launch limit is reached
     * 
     * @param context
     *            the application context
     * @param appName
     *            name of the integer resource holding the launch limit, also used as the counter key
     * @param store
     *            the store to open for rating
     */
    public static void checkAppirater(final Context context, final String appName, final BuildEnum store) {
	checkAppirater(context, appName, store, null);
    }

    /**
     * Count this launch and show the rating dialog when the launch limit is reached
     * 
     * @param context
     *            the application context
     * @param appName
     *            name of the integer resource holding the launch limit, also used as the counter key
     * @param store
     *            the store to open for rating
     * @param alertDialogProvider
     *            provides the icon and color of the dialog, may be null
     */
    public static void checkAppirater(final Context context, final String appName, final BuildEnum store,
	    final AlertDialogProvider alertDialogProvider) {
	// In ALWAYS mode the dialog shows on every call and the launch counter is never touched.
	if (shouldLaunchAppirater(context, appName)) {
	    showAppirater(context, store, alertDialogProvider);
	}
    }

    /**
     * Set whether or not to show app dialog and count launches
     * 
     * @param context
     *            the application context
     * @param appiraterMode
     *            the mode to store
     */
    public static void setAppiraterMode(final Context context, final AppiraterModeEnum appiraterMode) {
	if (context != null) {
	    final SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common.appirater",
		    Context.MODE_PRIVATE);
	    final Editor editor = prefs.edit();
	    // The mode is stored by ordinal, so reordering AppiraterModeEnum changes what stored
	    // values mean. The read side indexes values() with it directly.
	    editor.putInt("appirater_mode", appiraterMode.ordinal());
	    editor.apply();
	}
    }

    /**
     * Return whether we should launch Appirater
     * 
     * @param context
     *            the application context
     * @param appName
     *            name of the integer resource holding the launch limit, also used as the counter key
     * @return true if the dialog should be shown
     */
    private static boolean shouldLaunchAppirater(final Context context, final String appName) {
	boolean result = false;
	if (context != null) {
	    boolean shouldLauchStatitics;
	    final SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common.appirater",
		    Context.MODE_PRIVATE);
	    // With no stored mode, NORMAL applies. A stored ordinal outside values() makes this index
	    // throw.
	    final AppiraterModeEnum appiraterMode = AppiraterModeEnum.values()[prefs.getInt(
		    "appirater_mode", AppiraterModeEnum.NORMAL.ordinal())];
	    switch (appiraterMode) {
	    case NEVER:
		break;
	    case ALWAYS:
		result = true;
		break;
	    // NORMAL, and any mode other than NEVER and ALWAYS, takes the counted, time-gated path.
	    default:
		final boolean isShowedPref = prefs.getBoolean("appirater_showed", false);
		if (isShowedPref == false) {
		    final boolean isRemindPref = prefs.getBoolean("appirater_remind_me", false);
		    // Without the remind flag, elapsed time is measured from epoch zero. It always exceeds
		    // five days, so only the launch count gates the dialog.
		    long lastShowedPref = 0;
		    if (isRemindPref) {
			lastShowedPref = prefs.getLong("appirater_last_showed", 0);
		    }
		    // Reminded at T and launched at T plus 4 days gives 345,600,000 ms, under the limit,
		    // so that launch is neither counted nor shown.
		    final long beaconsTillShowPref = System.currentTimeMillis() - lastShowedPref;
		    if (beaconsTillShowPref > FIVE_DAYS) {
			shouldLauchStatitics = true;
			final int count = prefs.getInt(appName, 0);
			// appName must name an integer resource in this package. Otherwise getIdentifier
			// yields 0 and getInteger throws.
			final int resId = context.getResources().getIdentifier(appName, "integer",
				context.getPackageName());
			final int limit = context.getResources().getInteger(resId);
			final int boostStat = count + 1;
			// With limit 10, launches one to nine store counts 1 to 9 and the tenth computes 10
			// and shows. The count is not stored on that path, so it stays at 9 and every later
			// eligible launch shows again until a button or cancel changes the flags. A limit of 1
			// or less shows on the first eligible launch.
			if (boostStat >= limit) {
			    result = shouldLauchStatitics;
			} else {
			    final Editor editor = prefs.edit();
			    editor.putInt(appName, boostStat);
			    editor.apply();
			}
		    }
		}
		break;
	    }
	}
	return result;
    }

    /**
     * Show the Appirater Dialog Box
     * 
     * @param context
     *            the application context
     * @param store
     *            the store to open for rating
     * @param alertDialogProvider
     *            provides the icon and color of the dialog, may be null
     */
    @SuppressLint("NewApi")
    private static void showAppirater(final Context context, final BuildEnum store,
	    final AlertDialogProvider alertDialogProvider) {
	final Builder builder = new AlertDialog.Builder(context);
	final String packagename = context.getApplicationContext().getPackageName();
	int icon = 0;
	int appiraterColor = 0;

	final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	if (inflater != null) {
	    final View view = inflater.inflate(R.layout.appirater_layout, null);
	    if (view != null) {
		if (alertDialogProvider != null) {
		    icon = alertDialogProvider.getAppiraterIcon();
		    appiraterColor = alertDialogProvider.getAppiraterColor();
		}
		// An icon of 0, from no provider or no icon, keeps the builder default.
		if (icon != 0) {
		    builder.setIcon(icon);
		}
		builder.setView(view);

		final PackageManager pm = context.getApplicationContext().getPackageManager();
		ApplicationInfo ai;
		try {
		    ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (final NameNotFoundException e) {
		    ai = null;
		}
		final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
		if (appiraterColor != 0) {
		    // substring(3) expects the color string in #AARRGGBB form and keeps RRGGBB for the
		    // font tag, e.g. "#FF336699" gives "336699".
		    builder.setTitle(Html.fromHtml("<font color='#"
			    + context.getResources().getString(appiraterColor).substring(3) + "'>"
			    + String.format(context.getString(R.string.appirater_title), applicationName) + "</font>"));
		} else {
		    builder.setTitle(String.format(context.getString(R.string.appirater_title), applicationName));
		}
		// Buttons
		final TextView neutralButton = (TextView) view.findViewById(R.id.appirater_neutral_button);
		final TextView neverButton = (TextView) view.findViewById(R.id.appirater_never_button);
		final TextView posButton = (TextView) view.findViewById(R.id.appirater_positive_button);
		final TextView negButton = (TextView) view.findViewById(R.id.appirater_negative_button);
		builder.setCancelable(true);
		// Back or outside-touch cancel counts as "remind me later": the same writes as the neutral
		// button.
		builder.setOnCancelListener(new OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialogInterface) {
			final long currentTime = System.currentTimeMillis();
			final SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common.appirater",
				Context.MODE_PRIVATE);
			final Editor editor = prefs.edit();
			// Remember the current time so the user is reminded
			// later
			editor.putLong("appirater_last_showed", currentTime);
			editor.putBoolean("appirater_remind_me", true);
			editor.apply();
			dialogInterface.dismiss();
		    }
		});
		// The dialog is shown first because its title divider views only exist after show().
		final AlertDialog alert = builder.show();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		    // Change divider color
		    if (appiraterColor != 0) {
			try {
			    // Each divider is looked up separately. A missing id makes findViewById return
			    // null, and the caught exception leaves the other lookup unaffected.
			    alert.findViewById(
				    context.getResources().getIdentifier("android:id/titleDivider", null, null))
				    .setBackgroundColor(context.getResources().getColor(appiraterColor));
			} catch (final Exception e) {
			    e.printStackTrace();
			}
			try {
			    alert.findViewById(
				    context.getResources().getIdentifier("android:id/titleDividerTop", null, null))
				    .setBackgroundColor(context.getResources().getColor(appiraterColor));
			} catch (final Exception e) {
			    e.printStackTrace();
			}
		    }
		    // Change button color
		    if ((neutralButton != null) && (posButton != null) && (negButton != null) && (neverButton != null)) {
			neutralButton.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
			posButton.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
			negButton.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
			neverButton.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
		    }
		} else {
		    if ((neutralButton != null) && (posButton != null) && (negButton != null) && (neverButton != null)) {
			// Change button color
			neutralButton.setTextColor(context.getResources().getColor(android.R.color.white));
			posButton.setTextColor(context.getResources().getColor(android.R.color.white));
			negButton.setTextColor(context.getResources().getColor(android.R.color.white));
			neverButton.setTextColor(context.getResources().getColor(android.R.color.white));
		    }
		}
		if (neverButton != null) {
		    neverButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View clickedView) {
			    final SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common.appirater",
				    Context.MODE_PRIVATE);
			    // Save so we never see this dialog again
			    final Editor editor = prefs.edit();
			    // Only appirater_showed is set, so ALWAYS mode still shows the dialog afterwards.
			    editor.putBoolean("appirater_showed", true);
			    editor.apply();
			    alert.dismiss();
			}
		    });
		}
		if (neutralButton != null) {
		    neutralButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View clickedView) {
			    final long currentTime = System.currentTimeMillis();
			    final SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common.appirater",
				    Context.MODE_PRIVATE);
			    final Editor editor = prefs.edit();
			    // This starts the five-day wait; launches inside it are not counted.
			    editor.putLong("appirater_last_showed", currentTime);
			    editor.putBoolean("appirater_remind_me", true);
			    editor.apply();
			    alert.dismiss();
			}
		    });
		}
		if (posButton != null) {
		    posButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View clickedView) {
			    final SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common.appirater",
				    Context.MODE_PRIVATE);
			    // Save so we never see this dialog again
			    final Editor editor = prefs.edit();
			    // The flag is saved before the store opens, so the dialog does not return even if
			    // the user never rates.
			    editor.putBoolean("appirater_showed", true);
			    editor.apply();
			    String appiraterURL = "";
			    // AMAZON uses the amzn scheme; PLAY_STORE and any other value use market.
			    switch (store) {
			    case AMAZON:
				appiraterURL = "amzn://apps/android?p=" + packagename;
				break;
			    case PLAY_STORE:
				appiraterURL = "market://details?id=" + packagename;
				break;
			    default:
				appiraterURL = "market://details?id=" + packagename;
				break;
			    }
			    final Intent goToAppiratePage = new Intent(Intent.ACTION_VIEW);
			    goToAppiratePage.setData(Uri.parse(appiraterURL));
			    try {
				context.startActivity(goToAppiratePage);
			    } catch (final ActivityNotFoundException e) {
				e.printStackTrace();
			    }
			    alert.dismiss();
			}
		    });
		}
		if (negButton != null) {
		    negButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
			    final SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common.appirater",
				    Context.MODE_PRIVATE);
			    // Save so we never see this dialog again
			    final Editor editor = prefs.edit();
			    editor.putBoolean("appirater_showed", true);
			    editor.apply();
			    // Stays "(unknown)" when the package lookup fails.
			    String appVersion = "(unknown)";
			    try {
				final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
				appVersion = packageInfo.versionName;
			    } catch (final NameNotFoundException e) {
				e.printStackTrace();
			    }
			    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			    sendIntent.setType("message/rfc822");
			    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { context.getString(R.string.appirater_email) });
			    sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				    String.format(context.getString(R.string.appirater_email_subject), applicationName));
			    // The body format string gets the device model with its Android release, then the
			    // app version.
			    sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.appirater_email_text, Build.MODEL
				    + " (" + Build.VERSION.RELEASE + ")", appVersion));
			    context.startActivity(Intent.createChooser(sendIntent,
				    context.getString(R.string.appirater_email_contact_us)));
			    alert.dismiss();
			}
		    });
		}
	    }
	}
    }
}
