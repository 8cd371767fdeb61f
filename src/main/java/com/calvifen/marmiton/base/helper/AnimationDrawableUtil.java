/*
 * Builds frame-by-frame animations for image views. A caller passes OR-ed flag bits to
 * createRandomAnimationDrawable, which collects the bits that are set, picks one at random with
 * equal odds and hands it to a builder. The builder fills a CustomAnimationDrawable with numbered
 * drawable resources and per-frame durations. Mixer and toaster sequences come back looping.
 * Favourite and unfavourite sequences play once and then a listener sets a drawable on the given
 * view. Kettle sequences are one-shot CycleAnimationDrawables whose end listener calls
 * createRandomAnimationDrawable again to start the next kettle run. Below Lollipop the mixer,
 * toaster and long kettle loaders use the short kettle frames instead.
 */
package com.calvifen.marmiton.base.helper;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.view.CustomAnimationDrawable;
import com.calvifen.marmiton.base.view.CycleAnimationDrawable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Random;

/**
 * Has no instance fields, only static constants and the shared instance, so one object from
 * getInstance can serve any number of views; each call builds and returns a fresh drawable.
 */
public class AnimationDrawableUtil {

    /**
     * Lint-only annotation: with flag set, the listed values may be combined with bitwise OR in
     * arguments. SOURCE retention keeps it out of the compiled class, so it checks call sites in
     * the IDE and build but enforces nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(flag = true,
            value = {
                    ANIMATION_DRAWABLE_MIXER, ANIMATION_DRAWABLE_MIXER_56DP,
                    ANIMATION_DRAWABLE_TOASTER, ANIMATION_DRAWABLE_TOASTER_56DP,
                    ANIMATION_DRAWABLE_KETTLE, ANIMATION_DRAWABLE_KETTLE_56DP,
                    ANIMATION_DRAWABLE_FAV, ANIMATION_DRAWABLE_FAV_24DP,
                    ANIMATION_DRAWABLE_UNFAV, ANIMATION_DRAWABLE_UNFAV_24DP
            })
    private @interface AnimationDrawableType {
    }

    /**
     * Public type flags, each a distinct power of two so several can be OR-ed into one int and
     * tested bit by bit; for example MIXER | TOASTER_56DP is 1 | 8 = 9. Mixer, toaster and kettle
     * sizes are separate bits, but the builders load the same frames for both sizes of each.
     */
    public static final int ANIMATION_DRAWABLE_MIXER = 1;
    public static final int ANIMATION_DRAWABLE_MIXER_56DP = 2;
    public static final int ANIMATION_DRAWABLE_TOASTER = 4;
    public static final int ANIMATION_DRAWABLE_TOASTER_56DP = 8;
    /**
     * The kettle pair has no builder of its own: createRandomAnimationDrawable maps each of these
     * to one of the private long or short kettle constants below.
     */
    public static final int ANIMATION_DRAWABLE_KETTLE = 16;
    public static final int ANIMATION_DRAWABLE_KETTLE_56DP = 32;
    /**
     * Favourite bits start at 1024, which leaves 64 to 512 free for the private kettle variants,
     * so no public flag shares a bit with them. Unlike the other pairs, the 24DP variants here
     * load different resources from their plain counterparts.
     */
    public static final int ANIMATION_DRAWABLE_FAV = 1024;
    public static final int ANIMATION_DRAWABLE_FAV_24DP = 2048;
    public static final int ANIMATION_DRAWABLE_UNFAV = 4096;
    public static final int ANIMATION_DRAWABLE_UNFAV_24DP = 8192;

    /**
     * Private kettle sub-types, passed only straight to the builders and never tested in the flag
     * scan. Long and short are different frame sequences, and each 56DP twin shares a switch case
     * with, and so loads exactly the same frames as, its plain counterpart.
     */
    private static final int ANIMATION_DRAWABLE_KETTLE_LONG = 64;
    private static final int ANIMATION_DRAWABLE_KETTLE_LONG_56DP = 128;
    private static final int ANIMATION_DRAWABLE_KETTLE_SHORT = 256;
    private static final int ANIMATION_DRAWABLE_KETTLE_SHORT_56DP = 512;

    /**
     * Frame durations in milliseconds, as AnimationDrawable.addFrame takes them. 80 ms (12.5
     * frames per second) is used by the mixer, the kettles and the toaster's opening part.
     */
    private static final int ANIMATION_FRAME_DURATION = 80;
    /**
     * 10 ms frames are used by the favourite and unfavourite sequences and by the last 35 toaster
     * frames, so those parts play eight times faster per frame.
     */
    private static final int ANIMATION_FRAME_DURATION_SHORT = 10;

    /**
     * Created lazily by getInstance and null until its first call.
     */
    private static AnimationDrawableUtil INSTANCE;

    /**
     * Synchronized on the class, so two threads calling at once cannot both see null and create
     * two objects; every later call returns the same instance.
     */
    public synchronized static AnimationDrawableUtil getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new AnimationDrawableUtil();
        }
        return INSTANCE;
    }

    /**
     * Create a random animation drawable between all types given, according to flags.
     * Couple of flags are allowed (ex: ANIMATION_DRAWABLE_MIXER | ANIMATION_DRAWABLE_TOASTER)
     * @return an animation drawable according to the flags
     */
    public CustomAnimationDrawable createRandomAnimationDrawable(Context context, @AnimationDrawableType int flags, ImageView currentImageView) {
        // Candidates, one per public flag bit found set. Each bit is tested once, so the list
        // holds at most ten entries and no duplicates.
        ArrayList<Integer> mChoices = new ArrayList<>();
        // Is assigned in every case of the switch below, and each value the scan can add has a
        // case, so it is not null when the method returns.
        CustomAnimationDrawable animationDrawable = null;

        // Each test masks flags with one bit and compares the result to that bit, so it holds only
        // when that bit is set, whatever else is set. For flags 9 (MIXER | TOASTER_56DP), 9 & 1 =
        // 1 adds MIXER and 9 & 2 = 0 skips MIXER_56DP.
        if (ANIMATION_DRAWABLE_MIXER == (flags & ANIMATION_DRAWABLE_MIXER)) {
            mChoices.add(ANIMATION_DRAWABLE_MIXER);
        }
        // The size variant is its own candidate, so MIXER | MIXER_56DP puts two entries in the
        // list; both build the same mixer frames.
        if (ANIMATION_DRAWABLE_MIXER_56DP == (flags & ANIMATION_DRAWABLE_MIXER_56DP)) {
            mChoices.add(ANIMATION_DRAWABLE_MIXER_56DP);
        }
        if (ANIMATION_DRAWABLE_TOASTER == (flags & ANIMATION_DRAWABLE_TOASTER)) {
            mChoices.add(ANIMATION_DRAWABLE_TOASTER);
        }
        if (ANIMATION_DRAWABLE_TOASTER_56DP == (flags & ANIMATION_DRAWABLE_TOASTER_56DP)) {
            mChoices.add(ANIMATION_DRAWABLE_TOASTER_56DP);
        }
        // Bits 64 to 512, the private kettle constants, are never tested, so flags made only of
        // those bits yield an empty candidate list.
        if (ANIMATION_DRAWABLE_KETTLE == (flags & ANIMATION_DRAWABLE_KETTLE)) {
            mChoices.add(ANIMATION_DRAWABLE_KETTLE);
        }
        if (ANIMATION_DRAWABLE_KETTLE_56DP == (flags & ANIMATION_DRAWABLE_KETTLE_56DP)) {
            mChoices.add(ANIMATION_DRAWABLE_KETTLE_56DP);
        }
        // The favourite checks run in the order FAV, UNFAV, UNFAV_24DP, FAV_24DP. The order only
        // sets list positions, and the draw below gives every entry the same chance.
        if (ANIMATION_DRAWABLE_FAV == (flags & ANIMATION_DRAWABLE_FAV)) {
            mChoices.add(ANIMATION_DRAWABLE_FAV);
        }
        if (ANIMATION_DRAWABLE_UNFAV == (flags & ANIMATION_DRAWABLE_UNFAV)) {
            mChoices.add(ANIMATION_DRAWABLE_UNFAV);
        }
        if (ANIMATION_DRAWABLE_UNFAV_24DP == (flags & ANIMATION_DRAWABLE_UNFAV_24DP)) {
            mChoices.add(ANIMATION_DRAWABLE_UNFAV_24DP);
        }
        if (ANIMATION_DRAWABLE_FAV_24DP == (flags & ANIMATION_DRAWABLE_FAV_24DP)) {
            mChoices.add(ANIMATION_DRAWABLE_FAV_24DP);
        }

        // Draws an index with equal odds; with three flags set, each type has a one-in-three
        // chance. If flags has none of the ten public bits, the list is empty and
        // Random.nextInt(0) throws IllegalArgumentException, so callers must set at least one
        // public flag.
        int randomType = mChoices.get(new Random().nextInt(mChoices.size()));

        // Dispatches on the single drawn type. Kettle cases build cycle drawables; every other
        // case goes through createAnimationDrawable.
        switch (randomType) {
            // Mixer and toaster are given no view, so createAnimationDrawable installs no finish
            // listener and leaves them looping.
            case ANIMATION_DRAWABLE_MIXER:
            case ANIMATION_DRAWABLE_MIXER_56DP:
                animationDrawable = createAnimationDrawable(context, randomType, null);
                break;

            case ANIMATION_DRAWABLE_TOASTER:
            case ANIMATION_DRAWABLE_TOASTER_56DP:
                animationDrawable = createAnimationDrawable(context, randomType, null);
                break;

            // The listener carries the opposite kettle flag. When this one-shot run ends, the next
            // call takes the KETTLE_56DP case, whose listener points back to KETTLE, so successive
            // runs alternate between these two cases and re-roll long or short each time.
            case ANIMATION_DRAWABLE_KETTLE:
                // nextInt(10) returns 0 to 9, and 0 to 4 pass, so long and short each have a 50
                // percent chance.
                if (new Random().nextInt(10) < 5) {
                    // The local is typed CustomAnimationDrawable, so the cast that follows is
                    // needed to reach setParent, which receives the view the caller passed in.
                    animationDrawable = createCycleAnimationDrawable(context, ANIMATION_DRAWABLE_KETTLE_LONG_56DP, createListener(context, ANIMATION_DRAWABLE_KETTLE_56DP));
                } else {
                    animationDrawable = createCycleAnimationDrawable(context, ANIMATION_DRAWABLE_KETTLE_SHORT_56DP, createListener(context, ANIMATION_DRAWABLE_KETTLE_56DP));
                }
                ((CycleAnimationDrawable) animationDrawable).setParent(currentImageView);
                break;

            // Mirror of the KETTLE case. It builds the plain long or short constant, whose frames
            // are the same as the 56DP ones, and its listener re-enters with KETTLE.
            case ANIMATION_DRAWABLE_KETTLE_56DP:
                if (new Random().nextInt(10) < 5) {
                    animationDrawable = createCycleAnimationDrawable(context, ANIMATION_DRAWABLE_KETTLE_LONG, createListener(context, ANIMATION_DRAWABLE_KETTLE));
                } else {
                    animationDrawable = createCycleAnimationDrawable(context, ANIMATION_DRAWABLE_KETTLE_SHORT, createListener(context, ANIMATION_DRAWABLE_KETTLE));
                }
                ((CycleAnimationDrawable) animationDrawable).setParent(currentImageView);
                break;

            // These four types receive the caller's view, so createAnimationDrawable installs a
            // listener that sets a drawable on that view when the one-shot sequence finishes.
            case ANIMATION_DRAWABLE_FAV:
            case ANIMATION_DRAWABLE_FAV_24DP:
            case ANIMATION_DRAWABLE_UNFAV:
            case ANIMATION_DRAWABLE_UNFAV_24DP:
                animationDrawable = createAnimationDrawable(context, randomType, currentImageView);
                break;
        }

        // Non-null for any flags that survive the candidate draw. It can still have no frames,
        // because every loader adds nothing when the context is null or has no application
        // context.
        return animationDrawable;
    }

    /**
     * Returns a new drawable filled for one type. It loops by default and is switched to one-shot
     * only for the four favourite and unfavourite types. A type with no case, such as an arbitrary
     * int, leaves the drawable with no frames instead of failing.
     */
    private CustomAnimationDrawable createAnimationDrawable(Context context, @AnimationDrawableType int type, final ImageView imageView) {
        final CustomAnimationDrawable animationDrawable = new CustomAnimationDrawable();

        // A listener is installed only when a view is given. From createRandomAnimationDrawable
        // that happens only for the favourite and unfavourite types; mixer and toaster pass null.
        if (imageView != null) {
            animationDrawable.setListener(new CustomAnimationDrawable.AnimationDrawableListener() {
                @Override
                public void onAnimationFinished(Drawable drawable) {
                    // The drawable comes from CustomAnimationDrawable's finish callback. The view
                    // is the one captured when this builder ran, so each listener only ever
                    // updates the view it was built for.
                    imageView.setImageDrawable(drawable);
                }
            });
        }

        // Looping is the default before any frames are loaded; the favourite and unfavourite cases
        // change it to one-shot after their frames are added.
        animationDrawable.setOneShot(false);

        // Mixer and toaster sizes share a case each, so the size bit does not change which frames
        // are loaded.
        switch (type) {
            case ANIMATION_DRAWABLE_MIXER:
            case ANIMATION_DRAWABLE_MIXER_56DP:
                loadAnimationDrawableMixer(context, animationDrawable);
                break;

            case ANIMATION_DRAWABLE_TOASTER:
            case ANIMATION_DRAWABLE_TOASTER_56DP:
                loadAnimationDrawableToaster(context, animationDrawable);
                break;

            // The kettle cases are not reached from createRandomAnimationDrawable, which sends
            // kettles to createCycleAnimationDrawable. Called directly with these constants, this
            // builder gives a looping kettle with no end listener.
            case ANIMATION_DRAWABLE_KETTLE_LONG:
            case ANIMATION_DRAWABLE_KETTLE_LONG_56DP:
                loadAnimationDrawableKettleLong(context, animationDrawable);
                break;

            case ANIMATION_DRAWABLE_KETTLE_SHORT:
            case ANIMATION_DRAWABLE_KETTLE_SHORT_56DP:
                loadAnimationDrawableKettleShort(context, animationDrawable);
                break;

            // Each favourite and unfavourite size has its own loader, unlike the mixer, toaster
            // and kettle sizes, which share one. One-shot makes an AnimationDrawable play its
            // frames once and stop on the last frame.
            case ANIMATION_DRAWABLE_FAV:
                loadAnimationDrawableFav(context, animationDrawable);
                animationDrawable.setOneShot(true);
                break;

            // The 24dp favourite loader reuses the unfavourite 24dp resources in reverse order, as
            // its method below shows.
            case ANIMATION_DRAWABLE_FAV_24DP:
                loadAnimationDrawableFav_24dp(context, animationDrawable);
                animationDrawable.setOneShot(true);
                break;

            case ANIMATION_DRAWABLE_UNFAV:
                loadAnimationDrawableUnfav(context, animationDrawable);
                animationDrawable.setOneShot(true);
                break;

            case ANIMATION_DRAWABLE_UNFAV_24DP:
                loadAnimationDrawableUnfav_24dp(context, animationDrawable);
                animationDrawable.setOneShot(true);
                break;
        }

        // Returned unstarted; starting it is left to the caller, as createListener does with
        // start.
        return animationDrawable;
    }

    /**
     * Builds a one-shot CycleAnimationDrawable that carries the given end listener; in this class
     * it is the only builder used for kettles. One-shot means each run plays its frames once
     * instead of looping. FAV_24DP and UNFAV_24DP have no case here, so they yield a drawable with
     * no frames.
     */
    private CycleAnimationDrawable createCycleAnimationDrawable(Context context, @AnimationDrawableType int type, CycleAnimationDrawable.AnimationListener listener) {
        // The listener is given at construction, so it is in place before any frames are added or
        // the drawable is started.
        CycleAnimationDrawable animationDrawable = new CycleAnimationDrawable(listener);
        animationDrawable.setOneShot(true);

        // Only kettle constants reach this switch from this class. The other cases let the builder
        // accept any loader's frames when called with those types.
        switch (type) {
            case ANIMATION_DRAWABLE_MIXER:
            case ANIMATION_DRAWABLE_MIXER_56DP:
                loadAnimationDrawableMixer(context, animationDrawable);
                break;

            case ANIMATION_DRAWABLE_TOASTER:
            case ANIMATION_DRAWABLE_TOASTER_56DP:
                loadAnimationDrawableToaster(context, animationDrawable);
                break;

            // Long and short kettle sizes share cases here as in createAnimationDrawable, so a
            // 56DP constant gives the same frames as its plain twin.
            case ANIMATION_DRAWABLE_KETTLE_LONG:
            case ANIMATION_DRAWABLE_KETTLE_LONG_56DP:
                loadAnimationDrawableKettleLong(context, animationDrawable);
                break;

            case ANIMATION_DRAWABLE_KETTLE_SHORT:
            case ANIMATION_DRAWABLE_KETTLE_SHORT_56DP:
                loadAnimationDrawableKettleShort(context, animationDrawable);
                break;

            // Favourite and unfavourite get no setOneShot call here because the drawable is
            // already one-shot from the constructor step above.
            case ANIMATION_DRAWABLE_FAV:
                loadAnimationDrawableFav(context, animationDrawable);
                break;

            case ANIMATION_DRAWABLE_UNFAV:
                loadAnimationDrawableUnfav(context, animationDrawable);
                break;
        }

        // Returned unstarted; setParent and start are left to the caller.
        return animationDrawable;
    }

    /**
     * Returns the end-of-run callback for kettle cycles. When a cycle reports its end with a view,
     * it builds a fresh drawable for animationType through createRandomAnimationDrawable, puts it
     * in the view and starts it. animationType is a single kettle flag, so the candidate list
     * there has one entry and the draw always picks it.
     */
    private CycleAnimationDrawable.AnimationListener createListener(final Context context, final int animationType) {
        return new CycleAnimationDrawable.AnimationListener() {
            @Override
            public void onAnimationEnd(CycleAnimationDrawable cycleAnimationDrawable, ImageView imageView) {
                // Does nothing when either the view or the captured context is null, so no further
                // kettle run is built or started.
                if (imageView != null && context != null) {
                    // The view passed here becomes the new drawable's parent through the kettle
                    // case in createRandomAnimationDrawable, so the chain stays on the same view.
                    AnimationDrawable newDrawable = createRandomAnimationDrawable(context, animationType, imageView);
                    // The view is cleared first and then given the new drawable, and the new one
                    // is started only after it is attached.
                    imageView.setImageDrawable(null);
                    imageView.setImageDrawable(newDrawable);
                    if (null != newDrawable) {
                        // Begins the next one-shot run. Its own listener, built with the other
                        // kettle flag, repeats this step when that run ends.
                        newDrawable.start();
                    }
                }
            }
        };
    }

    /**
     * Appends 45 favourite frames at 10 ms each, 450 ms in total, in ascending resource order.
     * Frames are appended, so calling it on a drawable that already has frames lengthens the
     * sequence instead of replacing it.
     */
    private void loadAnimationDrawableFav(Context context, CustomAnimationDrawable animationDrawable) {
        // A null context, or one with no application context, leaves the drawable untouched
        // instead of throwing. Every loader in this class opens with the same guard.
        if (context != null && context.getApplicationContext() != null) {
            Context app_context = context.getApplicationContext();
            Drawable frame = null;

            // ContextCompat.getDrawable chooses the right platform call for the running API level;
            // the frame is resolved through the application context, not the one passed in.
            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_01);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_02);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_03);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_04);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_05);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_06);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_08);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_09);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_10);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_11);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_12);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_13);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_14);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_15);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_16);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_17);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_18);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_19);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_20);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_21);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_22);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_23);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_24);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_25);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_26);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_27);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_28);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_29);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_30);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_31);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_32);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_33);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_34);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_35);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_36);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_37);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_38);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_39);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_40);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_41);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_42);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_43);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_44);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_45);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_fav_46);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);
        }
    }

    /**
     * Appends twelve unfavourite frames, 01 to 12, at 10 ms each, 120 ms in total. It is static
     * and reads only static constants, so it needs no instance.
     */
    private static void loadAnimationDrawableUnfav(Context context, CustomAnimationDrawable animationDrawable) {
        if (context != null && context.getApplicationContext() != null) {
            Context app_context = context.getApplicationContext();
            Drawable frame = null;

            // Call order is play order: each addFrame appends one frame to the end of the list.
            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_01);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_02);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_03);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_04);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_05);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_06);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_07);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_08);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_09);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_10);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_11);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_12);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);
        }
    }

    /**
     * Same twelve-frame, 120 ms sequence as loadAnimationDrawableUnfav, taken from the 24dp
     * resource set and played 01 to 12.
     */
    private void loadAnimationDrawableUnfav_24dp(Context context, CustomAnimationDrawable animationDrawable) {
        if (context != null && context.getApplicationContext() != null) {
            Context app_context = context.getApplicationContext();
            Drawable frame = null;

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_01_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_02_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_03_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_04_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_05_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_06_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_07_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_08_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_09_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_10_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_11_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_12_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);
        }
    }

    /**
     * Reuses the 24dp unfavourite resources in descending order, 12 down to 01, so this sequence
     * is the 24dp unfavourite one played backwards, again twelve frames at 10 ms, 120 ms in total.
     */
    private void loadAnimationDrawableFav_24dp(Context context, CustomAnimationDrawable animationDrawable) {
        if (context != null && context.getApplicationContext() != null) {
            Context app_context = context.getApplicationContext();
            Drawable frame = null;

            // Reordering these calls reorders the animation. Starting at 12 means the first frame
            // shown is the one the 24dp unfavourite sequence ends on.
            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_12_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_11_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_10_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_09_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_08_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_07_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_06_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_05_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_04_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_03_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_02_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_unfav_01_24dp);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);
        }
    }

    /**
     * Appends the 28 mixer frames at 80 ms each, 2240 ms per pass, looping when built by
     * createAnimationDrawable. Below API 21 (Lollipop) it appends the 16 short kettle frames
     * instead, 1280 ms per pass.
     */
    private void loadAnimationDrawableMixer(Context context, CustomAnimationDrawable animationDrawable) {
        if (context != null && context.getApplicationContext() != null) {
            Context app_context = context.getApplicationContext();

            // The version check comes after the null-context guard, so the fallback is only
            // reached with a usable context. It passes the original context, which the kettle
            // loader resolves to the same application context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                loadAnimationDrawableKettleShort(context, animationDrawable);
            } else {
                Drawable frame = null;

                // Frames 1 to 28 are added in order, each at the 80 ms duration.
                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_1);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_2);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_3);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_4);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_5);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_6);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_7);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_8);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_9);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_10);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_11);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_12);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_13);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_14);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_15);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_16);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_17);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_18);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_19);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_20);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_21);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_22);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_23);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_24);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_25);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_26);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_27);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_mixer_28);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);
            }
        }
    }

    /**
     * Public, so outside callers can append toaster frames to a drawable they own. The sequence is
     * three opening frames, then a twelve-frame middle block repeated two or three times, then 35
     * closing frames at 10 ms. Below Lollipop it appends the short kettle frames instead.
     */
    public void loadAnimationDrawableToaster(Context context, CustomAnimationDrawable animationDrawable) {
        if (context != null && context.getApplicationContext() != null) {
            Context app_context = context.getApplicationContext();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Passes the application context instead of the original, which gives the same
                // result because the kettle loader calls getApplicationContext again.
                loadAnimationDrawableKettleShort(app_context, animationDrawable);
            } else {
                Drawable frame = null;

                // The three opening frames play once at 80 ms, 240 ms together, before the
                // repeated block.
                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_1);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_2);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_3);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                // nextInt(2) gives 0 or 1, so loopCount is 2 or 3 and is rolled again on every
                // load. With 2, the drawable gets 3 + 24 + 35 = 62 frames lasting 27 × 80 + 35 ×
                // 10 = 2510 ms. With 3, it gets 74 frames lasting 3470 ms.
                int loopCount = 2 + new Random().nextInt(2);
                // Each pass fetches frames 4 to 15 again and appends them, so the same resources
                // appear two or three times in the frame list.
                for (int i = 0; i < loopCount; ++i) {
                    frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_4);
                    animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                    frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_5);
                    animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                    frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_6);
                    animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                    frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_7);
                    animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                    frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_8);
                    animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                    frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_9);
                    animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                    frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_10);
                    animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                    frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_11);
                    animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                    frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_12);
                    animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                    frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_13);
                    animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                    frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_14);
                    animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                    frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_15);
                    animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);
                }

                // From frame 16 on, each frame lasts 10 ms instead of 80; the 35 closing frames
                // take 350 ms together.
                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_16);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_17);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_18);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_19);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_20);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_21);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_22);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_23);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_24);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_25);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_26);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_27);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_28);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_29);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_30);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_31);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_32);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_33);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_34);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_35);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_36);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_37);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_38);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_39);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_40);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_41);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_42);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_43);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_44);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_45);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_46);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_47);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_48);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_49);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_toaster_50);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION_SHORT);
            }
        }
    }

    /**
     * Appends the 16 short kettle frames at 80 ms each, 1280 ms per run. It has no version check
     * and is the fallback that the mixer, toaster and long kettle loaders use below Lollipop.
     */
    private void loadAnimationDrawableKettleShort(Context context, CustomAnimationDrawable animationDrawable) {
        if (context != null && context.getApplicationContext() != null) {
            Context app_context = context.getApplicationContext();
            Drawable frame = null;

            // Frames 1 to 16 are added in ascending order, each at the 80 ms duration.
            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_short_1);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_short_2);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_short_3);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_short_4);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_short_5);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_short_6);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_short_7);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_short_8);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_short_9);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_short_10);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_short_11);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_short_12);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_short_13);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_short_14);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_short_15);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

            frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_short_16);
            animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);
        }
    }

    /**
     * Appends the 24 long kettle frames at 80 ms each, 1920 ms per run. Below Lollipop it appends
     * the 16-frame short sequence instead, so on those devices the long and short kettle rolls
     * give the same frames.
     */
    private void loadAnimationDrawableKettleLong(Context context, CustomAnimationDrawable animationDrawable) {
        if (context != null && context.getApplicationContext() != null) {
            Context app_context = context.getApplicationContext();

            // The SDK check runs on every call, so the frames depend on the device the app runs
            // on, not on the type constant alone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                loadAnimationDrawableKettleShort(context, animationDrawable);
            } else {
                Drawable frame = null;

                // Frames 1 to 24 are added in order. Built by createCycleAnimationDrawable, the
                // run is one-shot, and its end listener from createListener then builds the next
                // kettle run.
                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_1);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_2);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_3);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_4);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_5);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_6);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_7);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_8);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_9);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_10);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_11);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_12);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_13);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_14);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_15);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_16);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_17);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_18);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_19);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_20);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_21);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_22);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_23);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);

                frame = ContextCompat.getDrawable(app_context, R.drawable.anim_loader_kettle_long_24);
                animationDrawable.addFrame(frame, ANIMATION_FRAME_DURATION);
            }
        }
    }
}
