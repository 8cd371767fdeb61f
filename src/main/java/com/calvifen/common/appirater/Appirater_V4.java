package com.calvifen.common.appirater;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvifen.common.util.AlertDialogProvider;

/**
 * Litte helper class to display an appirater.
 *
 */
public class Appirater_V4
{	
	/**
	 * Check if the appirater should be launched or not and display it. 
	 * @param ctx the calling Activity Context
	 * @param key the key used to store the call number
	 * @param buildType the build type to know ehich store to redirect the user
	 */
	public static void checkAppirater(final Context ctx, final String key, final BuildEnum buildType)
	{
		// Without a provider the title keeps the color set in the layout.
		checkAppirater(ctx, key, buildType, null);
	}
	
	/**
	 * Check if the appirater should be launched or not and display it. 
	 * @param ctx the calling Activity Context
	 * @param key the key used to store the call number
	 * @param buildType the build type to know ehich store to redirect the user
	 * @param alertProvider optional provider of the title color
	 */
	public static void checkAppirater(final Context ctx, final String key, final BuildEnum buildType, final AlertDialogProvider alertProvider)
	{
		// Even when this returns false, a normal-mode call may have increased the counter stored
		// under key.
		if (shouldLaunchAppirater(ctx, key))
		{
			showAppirater(ctx, buildType, alertProvider);
		}
	}

	/**
	 * Set the appirater mode
	 * @param ctx the calling Activity Context
	 * @param ame the new appirater mode
	 */
	public static void setAppiraterMode(final Context ctx, final AppiraterModeEnum ame)
	{
		if (ctx != null)
		{
			SharedPreferences sp = ctx.getSharedPreferences("com.calvifen.common.appirater", Context.MODE_PRIVATE);
			SharedPreferences.Editor spe = sp.edit();
			// The mode is stored as its ordinal, so reordering AppiraterModeEnum changes what
			// saved values mean. ame must not be null.
			spe.putInt("appirater_mode", ame.ordinal());
			spe.apply();
		}
	}

	/**
	 * Check how many time the app has been opened to determine if the appirater
	 * should be launched or not. An integer resource named after the key should be added
	 * to &lt;app_name&gt;/res/values/integers.xml.
	 * 
	 * @param ctx the calling Activity Context
	 * @param key the key used to store the call number
	 * @return true if the appirater should be launched, false otherwise
	 */
	private static boolean shouldLaunchAppirater(final Context ctx, final String key)
	{
		boolean launch = false;

		if (ctx != null)
		{
			SharedPreferences sp = ctx.getSharedPreferences("com.calvifen.common.appirater", Context.MODE_PRIVATE);
			int modeNumber = sp.getInt("appirater_mode", AppiraterModeEnum.NORMAL.ordinal());
			// The stored ordinal must be a valid index into values(), otherwise this lookup
			// throws.
			AppiraterModeEnum mode = AppiraterModeEnum.values()[modeNumber];
			switch (mode)
			{
				case ALWAYS:
					launch = true;
					break;
				case NEVER:
					break;
				case NORMAL:
				default:
					// The yes, no and never buttons set this flag. Once it is true, normal mode
					// never shows the dialog again.
					if(sp.getBoolean("appirater_showed", false))
					{
						break;
					}
					// Without a pending "remind me later" the subtracted time is 0, so the wait
					// always passes. 432000000 ms is 5 × 24 × 3600 × 1000.
					boolean remindMe = sp.getBoolean("appirater_remind_me", false);
					// wait 5 days after a "remind me later"
					if(System.currentTimeMillis() - (remindMe ? sp.getLong("appirater_last_showed", 0l) : 0) <= 432000000L)
					{
						break;
					}
					int objectivesCount = sp.getInt(key, 0);
					// An integer resource named exactly like key must exist: getIdentifier returns
					// 0 when it does not, and getInteger then throws.
					int callNb = ctx.getResources().getInteger(ctx.getResources().getIdentifier(key, "integer", ctx.getPackageName()));
					// The counter is stored only while it is below the target, and launching does
					// not reset it. With callNb 3, the first two calls store 1 and 2 and the third
					// launches. After a "later", the first call past the 5 days launches again at
					// once.
					if ((objectivesCount + 1) >= callNb)
					{
						launch = true;
					}
					else
					{
						SharedPreferences.Editor spe = sp.edit();
						spe.putInt(key, objectivesCount + 1);
						spe.apply();
					}
					break;
			}
		}
		return launch;
	}

	/**
	 * Display the appirater in an alert dialog
	 * 
	 * @param ctx the calling Activity Context
	 * @param buildType the build type to know ehich store to redirect the user
	 */
	private static void showAppirater(final Context ctx, final BuildEnum buildType, final AlertDialogProvider alertProvider)
	{
		// Needs a context that can host a window, hence the Activity context asked for above.
		final Dialog dialog = new Dialog(ctx);

		final String appPackageName = ctx.getApplicationContext().getPackageName();
		LayoutInflater ly = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (ly != null)
		{
			View layout = null;
			try
			{
				layout = ly.inflate(R.layout.appirater_layout_v4, null);
			}
			catch (InflateException e)
			{
				e.printStackTrace();
				// Nothing is shown and no state is written, so the next eligible check tries
				// again.
				return;
			}
			if (layout != null)
			{
				// 0 means no custom color. Any other value is a color resource id, resolved with
				// getColor.
				int color = 0;
				if(alertProvider != null)
				{
					color = alertProvider.getAppiraterColor();
				}
				
				dialog.setContentView(layout);

				Window window = dialog.getWindow();
			    window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			    window.setGravity(Gravity.CENTER);
				
				// The title is used without a null check and must be in the layout. The four
				// buttons are optional.
				final TextView title = (TextView) layout.findViewById(R.id.appirater_title);
				final TextView never = (TextView) layout.findViewById(R.id.appirater_never_button);
				final TextView yes = (TextView) layout.findViewById(R.id.appirater_love_button);
				final TextView no = (TextView) layout.findViewById(R.id.appirater_hate_button);
				final ImageView later = (ImageView) layout.findViewById(R.id.appirater_neutral_button);
				
				if(color != 0)
				{
					title.setTextColor(ctx.getResources().getColor(color));
				}

				// change typeface
				Typeface typeface = Typeface.createFromAsset(ctx.getAssets(), "ShadowsIntoLightTwo-Regular.ttf");
				// The font file must be among the app's assets.
				title.setTypeface(typeface);

				// Dismissing with back or an outside touch counts as "remind me later" and makes
				// the same writes as the later button.
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialogInterface)
					{
						long timestamp = System.currentTimeMillis();
						SharedPreferences sp = ctx.getSharedPreferences("com.calvifen.common.appirater", Context.MODE_PRIVATE);
						SharedPreferences.Editor spe = sp.edit();
						spe.putLong("appirater_last_showed", timestamp);
						spe.putBoolean("appirater_remind_me", true);
						spe.apply();
						dialogInterface.dismiss();
					}
				});
				// Transparent, so only the layout's own background is drawn.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				
				if (no != null)
				{
					no.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							SharedPreferences sp = ctx.getSharedPreferences("com.calvifen.common.appirater", Context.MODE_PRIVATE);
							SharedPreferences.Editor spe = sp.edit();
							// This flag is only stored by apply, after the chooser has been
							// started.
							spe.putBoolean("appirater_showed", true);
							// These placeholders remain if the package lookup fails.
							String ver = "(unknown)";
					        String app = "(unknown)";
					        try 
					        {
					            PackageManager pm = ctx.getApplicationContext().getPackageManager();
								ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), 0);
					            app = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
					            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
					            ver = pi.versionName;
					        } 
					        catch (NameNotFoundException e) 
					        {
								e.printStackTrace();
							}

					        Intent emailIntent = new Intent(Intent.ACTION_SEND);
					        emailIntent.setType("message/rfc822");
					        emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[] { ctx.getString(R.string.appirater_email) });
					        emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(ctx.getString(R.string.appirater_email_subject), app));
					        // The format arguments are the device model with the OS release in
					        // parentheses, then the app version name.
					        emailIntent.putExtra(Intent.EXTRA_TEXT   , ctx.getString(R.string.appirater_email_text, Build.MODEL + " (" + Build.VERSION.RELEASE + ")", ver));
							// let the user pick the mail app
							String eMail = ctx.getString(R.string.appirater_email_contact_us);
							ctx.startActivity(Intent.createChooser(emailIntent, eMail));
							dialog.dismiss();
							spe.apply();
						}
					});
				}
				if (yes != null)
				{
					yes.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							SharedPreferences sp = ctx.getSharedPreferences("com.calvifen.common.appirater", Context.MODE_PRIVATE);
							SharedPreferences.Editor spe = sp.edit();
							spe.putBoolean("appirater_showed", true);
							String url = null;
							// buildType must not be null here, since a switch on a null enum
							// throws.
							switch (buildType)
							{
								case AMAZON:
									url = "amzn://apps/android?p=" + appPackageName;
									break;
								case PLAY_STORE:
									url = "market://details?id=" + appPackageName;
									break;
								// Any other build type also opens the Play Store link.
								default:
									url = "market://details?id=" + appPackageName;
									break;
							}
							Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							try
							{
								ctx.startActivity(viewIntent);
							}
							catch (ActivityNotFoundException e)
							{
								e.printStackTrace();
							}
							dialog.dismiss();
							spe.apply();
						}
					});
				}
				if (never != null)
				{
					never.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							SharedPreferences sp = ctx.getSharedPreferences("com.calvifen.common.appirater", Context.MODE_PRIVATE);
							SharedPreferences.Editor spe = sp.edit();
							// Never stops normal-mode display the same way as rating or sending
							// feedback.
							spe.putBoolean("appirater_showed", true);
							spe.apply();
							dialog.dismiss();
						}
					});
				}
				if(later != null)
				{
					later.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							long timestamp = System.currentTimeMillis();
							SharedPreferences sp = ctx.getSharedPreferences("com.calvifen.common.appirater", Context.MODE_PRIVATE);
							SharedPreferences.Editor spe = sp.edit();
							// The next normal-mode check waits 5 days from this timestamp.
							spe.putLong("appirater_last_showed", timestamp);
							spe.putBoolean("appirater_remind_me", true);
							spe.apply();
							dialog.dismiss();
						}
					});
				}
				dialog.show();
			}
		}
	}
}
