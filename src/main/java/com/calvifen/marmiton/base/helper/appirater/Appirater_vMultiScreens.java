/*
 * Decides when to show an in-app rating prompt and shows it as a full-screen dialog whose pages
 * flip. checkAppirater asks shouldLaunchAppirater, which reads the stored mode and, in NORMAL
 * mode, counts calls per key against an integer resource of the same name; showAppirater runs only
 * when that returns true. The dialog buttons write back into the same preferences file. Some set
 * the never-again flag that stops NORMAL mode, and others store the remind flag with the current
 * time. The four slide animations are static and reloaded on each show.
 */
package com.calvifen.marmiton.base.helper.appirater;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.helper.analytics.GAHelper;

/**
 * Rating prompt. Its state is kept in the "com.calvifen.marmiton" preferences: the mode, a
 * never-again flag, a remind-me flag with its timestamp, and one action counter per key.
 */
public class Appirater_vMultiScreens {

    /**
     * Shared by every dialog instance; showAppirater reloads all four before wiring the page-flip
     * listeners that use them.
     */
    private static Animation moveInFromLeft;
    private static Animation moveInFromRight;
    private static Animation moveOutToLeft;
    private static Animation moveOutToRight;

    /**
     * The check also counts: in NORMAL mode every call bumps the counter for clef, even when the
     * dialog ends up not shown.
     */
    public static void checkAppirater(Context context, String clef) {

        if (shouldLaunchAppirater(context, clef)) {
            showAppirater(context);
        }
    }

    /**
     * Override le mode de déclenchement d'appirater
     *
     * @param mode {AppiraterModeEnum} mode d'Appirater
     */
    public static void setAppiraterMode(Context context, AppiraterModeEnum mode) {
        // A null context is ignored silently; the mode is stored as its ordinal, so reordering the
        // enum constants would change what saved values mean.
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("appirater_mode", mode.ordinal());
            ed.apply();
        }
    }

    /**
     * Vérifie les conditions pour afficher l'Appirater. Les conditions dépendent du mode utilisé
     * (AppiraterModeEnum) qui peut être réglé dans les préférences partagées.
     *
     * @param context context
     * @return true si les conditions d'affichage sont OK, false sinon
     */
    private static boolean shouldLaunchAppirater(Context context, String clef) {
        boolean            result = false;
        SharedPreferences  prefs;
        AppiraterModeEnum  mode;

        if (context != null) {
            prefs = context.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
            // The stored ordinal indexes values() directly, so an int outside 0 to 2 would throw
            // ArrayIndexOutOfBoundsException; an absent value falls back to NORMAL.
            mode = AppiraterModeEnum.values()[prefs.getInt("appirater_mode", AppiraterModeEnum.NORMAL.ordinal())];

            switch (mode) {
                case ALWAYS: // ALWAYS => on retourne true
                    result = true;
                    break;

                case NEVER: // NEVER => on retourne false (result est initialisé à false de base)
                    break;

                case NORMAL:
                    // Si déjà affiché => return
                    if (prefs.getBoolean("appirater_showed", false)) {
                        // Three of the dialog buttons set this flag, and only NORMAL mode reads
                        // it; ALWAYS shows the prompt regardless.
                        break;
                    }

                    // Check de la periode entre 2 affichages
                    boolean remindMe = prefs.getBoolean("appirater_remind_me", false);
                    // Without the remind flag lastShowed is 0, so the difference is the whole
                    // current epoch time and passes the check below.
                    long lastShowed = (remindMe ? prefs.getLong("appirater_last_showed", 0) : 0);
                    long timeSinceLastShowed = (System.currentTimeMillis() - lastShowed);
                    // Only a stored timestamp later than the current clock gives a negative
                    // difference and stops here; any elapsed time, even zero, goes on to the
                    // counter.
                    if (timeSinceLastShowed <= -1) {
                        break;
                    }

                    // On récupère la valeur à tester pour faire apparaitre le dialog
                    int val = prefs.getInt(clef, 0);

                    // On récupère le max (dans config)
                    int max = context.getResources().getInteger(context.getResources().getIdentifier(clef, "integer", context.getPackageName()));
                    // The max comes from an integer resource named like clef; if none exists
                    // getIdentifier returns 0 and getInteger throws Resources.NotFoundException.
                    // The counter is incremented before the compare. With max 5 and a fresh
                    // counter, calls one to four store 1 to 4, and the fifth returns true and
                    // resets to 0.
                    val++;

                    // Si on atteint le max => return true
                    if (val >= max) {
                        // Resetting to 0 means the next prompt needs another full max calls; a max
                        // of 0 or 1 makes every call return true.
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putInt(clef, 0);
                        ed.apply();
                        result = true;

                        // Sinon on incrémente le compteur correspondant et return false
                    } else {
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putInt(clef, val);
                        ed.apply();
                    }
                    break;
            }
        }

        // Always false for a null context.
        return result;
    }

    /**
     * Affiche le dialog Appirater
     *
     * @param context {Context} context
     */
    public static void showAppirater(final Context context) {
        // Dialog personnalisé
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // requestFeature has to come before setContentView further down, since Android rejects
        // feature requests once content is set.
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Read once here and captured by the rate listener to build the market URI.
        String packageName = context.getApplicationContext().getPackageName();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View appiRaterView;
            try {
                appiRaterView = inflater.inflate(R.layout.view_appi_rater, null);
                // Returning here shows nothing and writes no preference, though a counter reset
                // already done by shouldLaunchAppirater still stands.
                if (appiRaterView == null) {
                    return;
                }
            } catch (InflateException e) {
                e.printStackTrace();
                return;
            }

            // Rendu plein écran
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity( Gravity.CENTER );

            // Page changes go through this flipper: the like button advances one page and the
            // dislike button jumps straight to index 2.
            final ViewFlipper flipper = (ViewFlipper) appiRaterView.findViewById(R.id.viewflipper);
            // Buttons
            TextView liketv = (TextView) appiRaterView.findViewById(R.id.appirater_advice_like_textview);
            TextView dislikettv = (TextView) appiRaterView.findViewById(R.id.appirater_advice_dislike_textview);
            TextView neverButton = (TextView) appiRaterView.findViewById(R.id.appirater_advice_never_ask_button);
            ImageButton laterButton = (ImageButton) appiRaterView.findViewById(R.id.appirater_advice_later_button);
            TextView votettvButton = (TextView) appiRaterView.findViewById(R.id.appirater_vote_app_no_textview);
            TextView motettvButton = (TextView) appiRaterView.findViewById(R.id.appirater_vote_app_yes_textview);
            TextView nottvButton = (TextView) appiRaterView.findViewById(R.id.appirater_leave_comment_no_textview);
            TextView wttvButton = (TextView) appiRaterView.findViewById(R.id.appirater_leave_comment_yes_textview);

            // Get Anims
            moveInFromLeft = AnimationUtils.loadAnimation(context, R.anim.anim_move_in_from_left);
            // Loaded per call into the static fields, so the listeners below use the animations
            // from the latest dialog.
            moveInFromRight = AnimationUtils.loadAnimation(context, R.anim.anim_move_in_from_right);
            moveOutToRight = AnimationUtils.loadAnimation(context, R.anim.anim_move_out_to_right);
            moveOutToLeft = AnimationUtils.loadAnimation(context, R.anim.anim_move_out_to_left);

            // Set view
            dialog.setContentView(appiRaterView);

            // Reports the first page to GAHelper; the like and dislike paths report their own
            // screen names.
            GAHelper.sendScreen(context, "appirater-home", null);

            // Writes the remind flag, which NORMAL mode reads on the next check, and closes
            // without setting the never-again flag.
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On enregistre la date du jour pour décaler la prochaine demande
                    long time = System.currentTimeMillis();
                    SharedPreferences prefs = context.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putLong("appirater_last_showed", time);
                    ed.putBoolean("appirater_remind_me", true);
                    ed.apply();


                    dialog.dismiss();
                }
            });

            // Jumps from whatever page is shown directly to child 2, sliding in from the right.
            dislikettv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set animations
                    flipper.setInAnimation(moveInFromRight);
                    flipper.setOutAnimation(moveOutToLeft);
                    // Affiche la troisième vue
                    flipper.setDisplayedChild(2);
                    GAHelper.sendScreen(context, "appirater-mail", null);
                }
            });

            // Advances one page with the opposite slide direction, so from index 0 it lands on
            // index 1.
            liketv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set animations
                    flipper.setInAnimation(moveInFromLeft);
                    flipper.setOutAnimation(moveOutToRight);
                    // On "tourne" la page
                    flipper.showNext();
                    GAHelper.sendScreen(context, "appirater-note", null);
                }
            });

            // After this flag NORMAL mode never prompts again, while ALWAYS mode still would.
            neverButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = context.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("appirater_showed", true);
                    ed.apply();

                    dialog.dismiss();
                }
            });


            // Same effect as the later button: remind flag plus timestamp, then dismiss.
            votettvButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On enregistre la date du jour pour décaler la prochaine demande
                    long time = System.currentTimeMillis();
                    SharedPreferences prefs = context.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putLong("appirater_last_showed", time);
                    ed.putBoolean("appirater_remind_me", true);
                    ed.apply();

                    dialog.dismiss();

                }
            });

            // The never-again flag is queued first but applied only after dismiss; it is saved
            // even when no activity handles the market URI and the exception is only printed.
            motettvButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = context.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("appirater_showed", true);

                    String url = "market://details?id=" + packageName;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try {
                        context.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                    dialog.dismiss();
                    ed.apply();
                }
            });

            // Same remind-and-dismiss path as the later button.
            nottvButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On enregistre la date du jour pour décaler la prochaine demande
                    long time = System.currentTimeMillis();
                    SharedPreferences prefs = context.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putLong("appirater_last_showed", time);
                    ed.putBoolean("appirater_remind_me", true);
                    ed.apply();

                    dialog.dismiss();
                }
            });

            // Sets the never-again flag, looks up the app label and opens a chooser for a send
            // intent addressed to the configured recipient; the flag is applied after the chooser
            // starts.
            wttvButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = context.getSharedPreferences("com.calvifen.marmiton", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("appirater_showed", true);


                    String appName;
                    ApplicationInfo applicationInfo;
                    final PackageManager pm;
                    String version = "";

                    // Stays "(unknown)" if the package lookup throws NameNotFoundException or
                    // returns no info.
                    appName = "(unknown)";
                    try {
                        pm = context.getApplicationContext().getPackageManager();
                        applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
                        if (applicationInfo != null) {
                            appName = (String) pm.getApplicationLabel(applicationInfo);
                        }
                        android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                        version = packageInfo.versionName;

                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    Intent i = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type steers the chooser toward email apps.
                    i.setType("message/rfc822");

                    i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { context.getString(R.string.appi_rater_mail_recipient) });
                    i.putExtra(Intent.EXTRA_SUBJECT, String.format("", appName));
                    i.putExtra(Intent.EXTRA_TEXT, "");

                    context.startActivity(Intent.createChooser(i, ""));
                    ed.apply();
                    dialog.dismiss();
                }
            });

            // Reached only when an inflater was found and inflation succeeded; otherwise the
            // method ends without any UI.
            dialog.show();
        }
    }
}
