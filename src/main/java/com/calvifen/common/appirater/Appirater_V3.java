package com.calvifen.common.appirater;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvifen.common.util.AlertDialogProvider;

/**
 * Class that contains static methods to quickstart Appirater process
 * 
 */
@SuppressWarnings("unused")
public class Appirater_V3 {
    /**
     * 5 days in milliseconds
     */
    private static final long FIVE_DAYS = 432000000;

    /**
     * Count this launch and show the rating dialog when the launch limit is reached
     * 
     * @param context
     *            le context de l'application
     * @param appName
     *            le nom de la ressource integer donnant le nombre de lancements
     * @param store
     *            (PLAY_STORE ou AMAZON)
     */
    public static void checkAppirater(final Context context, final String appName, final BuildEnum store) {
	checkAppirater(context, appName, store, null);
    }

    /**
     * Count this launch and show the rating dialog when the launch limit is reached
     * 
     * @param context
     *            le context de l'application
     * @param appName
     *            le nom de la ressource integer donnant le nombre de lancements
     * @param store
     *            (PLAY_STORE ou AMAZON)
     * @param alertDialogProvider
     *            un objet qui va fournir la couleur au dialog
     */
    public static void checkAppirater(final Context context, final String appName, final BuildEnum store,
	    final AlertDialogProvider alertDialogProvider) {
	// Same counting rules as Appirater; only the dialog differs.
	if (shouldLaunchAppirater(context, appName)) {
	    showAppirater(context, store, alertDialogProvider);
	}
    }

    /**
     * Set whether or not to show app dialog and count launches
     * 
     * @param context
     *            le context de l'application
     * @param appiraterMode
     *            ( (NORMAL), NEVER ou ALWAYS)
     */
    public static void setAppiraterMode(final Context context, final AppiraterModeEnum appiraterMode) {
	if (context != null) {
	    final SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common.appirater",
		    Context.MODE_PRIVATE);
	    final Editor editor = prefs.edit();
	    editor.putInt("appirater_mode", appiraterMode.ordinal());
	    editor.apply();
	}
    }

    /**
     * Return whether we should launch Appirater
     * 
     * @param context
     *            le context de l'application
     * @param appName
     *            le nom de la ressource integer donnant le nombre de lancements
     * @return true si on doit afficher Appirater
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
	    default:
		final boolean isShowedPref = prefs.getBoolean("appirater_showed", false);
		if (isShowedPref == false) {
		    final boolean isRemindPref = prefs.getBoolean("appirater_remind_me", false);
		    long lastShowedPref = 0;
		    if (isRemindPref) {
			// Without the remind flag the wait is measured from epoch zero and always passes.
			lastShowedPref = prefs.getLong("appirater_last_showed", 0);
		    }
		    final long beaconsTillShowPref = System.currentTimeMillis() - lastShowedPref;
		    if (beaconsTillShowPref > FIVE_DAYS) {
			shouldLauchStatitics = true;
			final int count = prefs.getInt(appName, 0);
			final int resId = context.getResources().getIdentifier(appName, "integer",
				context.getPackageName());
			final int limit = context.getResources().getInteger(resId);
			final int boostStat = count + 1;
			// With limit 5, launches one to four store 1 to 4 and the fifth shows without storing.
			// Every eligible launch after that shows until a flag changes.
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
     *            le context de l'application
     * @param store
     *            (PLAY_STORE ou AMAZON)
     * @param alertDialogProvider
     *            un objet qui va fournir la couleur au dialog
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private static void showAppirater(final Context context, final BuildEnum store, final AlertDialogProvider alertDialogProvider) {
	// This is a plain Dialog built from the custom layout, with no title, icon or system buttons.
	final Dialog dialog = new Dialog(context);
	final String packagename = context.getApplicationContext().getPackageName();
	int appiraterColor = 0;
	final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	if (inflater != null) {
	    View view;
	    try {
		view = inflater.inflate(R.layout.appirater_layout_v3, null);
	    } catch (final InflateException e) {
		e.printStackTrace();
		// An inflation failure shows nothing and writes nothing. The counter still sits at the
		// limit, so the next eligible launch tries again.
		return;
	    }
	    if (view != null) {
		if (alertDialogProvider != null) {
		    appiraterColor = alertDialogProvider.getAppiraterColor();
		}
		dialog.setContentView(view);
		final Window window = dialog.getWindow();
		// Sizing is set after setContentView so the window wraps the custom layout, centred on
		// screen.
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		final TextView littleTitle = (TextView) view.findViewById(R.id.appirater_title);
		final TextView neverButton = (TextView) view.findViewById(R.id.appirater_never_button);
		final ImageView neutralButton = (ImageView) view.findViewById(R.id.appirater_neutral_button);
		final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.appirater_ratingbar);
		if (appiraterColor != 0) {
		    littleTitle.setTextColor(context.getResources().getColor(appiraterColor));
		}
		// The font file must be present in the app assets. It is loaded again each time the dialog
		// is shown.
		littleTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "ShadowsIntoLightTwo-Regular.ttf"));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    public void onCancel(final DialogInterface dialog) {
			final long currentTime = System.currentTimeMillis();
			final SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common.appirater",
				Context.MODE_PRIVATE);
			final Editor editor = prefs.edit();
			// Remember the current time so the user is reminded
			// later
			editor.putLong("appirater_last_showed", currentTime);
			editor.putBoolean("appirater_remind_me", true);
			editor.apply();
			dialog.dismiss();
		    }
		});
		// A transparent window background lets the layout's own background show through.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		if (neverButton != null) {
		    neverButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View clickedView) {
			    final SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common.appirater",
				    Context.MODE_PRIVATE);
			    // Save so we never see this dialog again
			    final Editor editor = prefs.edit();
			    editor.putBoolean("appirater_showed", true);
			    editor.apply();
			    dialog.dismiss();
			}
		    });
		}
		if (neutralButton != null) {
		    neutralButton.setOnClickListener(new OnClickListener() {
			public void onClick(final View clickedView) {
			    final long currentTime = System.currentTimeMillis();
			    final SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common.appirater",
				    Context.MODE_PRIVATE);
			    final Editor editor = prefs.edit();
			    editor.putLong("appirater_last_showed", currentTime);
			    editor.putBoolean("appirater_remind_me", true);
			    editor.apply();
			    dialog.dismiss();
			}
		    });
		}
		// Any rating change ends the dialog: the showed flag is set and the user goes to feedback
		// mail or the store. fromUser is not checked, so a change set in code acts the same.
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
		    public void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean fromUser) {
			final SharedPreferences prefs = context.getSharedPreferences("com.calvifen.common.appirater",
				Context.MODE_PRIVATE);
			final Editor editor = prefs.edit();
			editor.putBoolean("appirater_showed", true);
			// Below 4 opens feedback mail, 4 and above opens the store; 3.5 sends mail, 4.0 opens
			// the store.
			if (rating < 4.0) {
			    // Save so we never see this dialog again
			    editor.apply();
			    String appName = "(unknown)";
			    String appVersion = "(unknown)";
			    try {
				final PackageManager pm = context.getApplicationContext().getPackageManager();
				final ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
				// If a lookup fails, the name or version not yet read keeps "(unknown)".
				appName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
				appVersion = pm.getPackageInfo(context.getPackageName(), 0).versionName;
			    } catch (final NameNotFoundException e) {
				e.printStackTrace();
			    }
			    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			    sendIntent.setType("message/rfc822");
			    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { context.getString(R.string.appirater_email) });
			    sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				    String.format(context.getString(R.string.appirater_email_subject), appName));
			    sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.appirater_email_text, Build.MODEL
				    + " (" + Build.VERSION.RELEASE + ")", appVersion));
			    context.startActivity(Intent.createChooser(sendIntent,
				    context.getString(R.string.appirater_email_contact_us)));
			} else {
			    String appiraterURL = "";
			    switch (store) {
			    // AMAZON uses the amzn scheme; PLAY_STORE and any other value use market.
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
			}
			// Dismissed in both branches, after the activity start is attempted.
			dialog.dismiss();
			// Save so we never see this dialog again
			editor.apply();
		    }
		});
		dialog.show();
	    }
	}
    }
}
