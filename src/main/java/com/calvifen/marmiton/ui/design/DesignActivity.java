/*
 * Shows a looping 20-frame loader animation in an ImageView and lets the user resize it. The
 * seekbar maps its progress to a square size between 4 and 400 dp, and the checkbox switches
 * between that size and wrap_content. Both listeners share sizeDp and sizePx: the seekbar writes
 * them, and the checkbox reads the last value when it is unchecked. After every size change a new
 * AnimationDrawable is built from drawableIds and started. The listeners use imageView, which
 * onCreate looks up only after registering them, so they depend on it being set before any user
 * input arrives.
 */
package com.calvifen.marmiton.ui.design;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatDrawableManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvifen.marmiton.base.R;
import com.calvifen.marmiton.base.controller.AbstractActivity;
import com.calvifen.marmiton.base.helper.DimensionUtil;

import java.util.ArrayList;

public class DesignActivity extends AbstractActivity {

    /**
     * Duration of each frame in milliseconds, so the 20 frames make one 1600 ms loop.
     */
    final int animationFrameRate = 80;

    /**
     * Frame resource ids in play order, filled by an instance initializer in an anonymous
     * ArrayList subclass.
     */
    final ArrayList<Integer> drawableIds = new ArrayList<Integer>() {
        {
            add(R.drawable.anim_loader_mixer_1);
            add(R.drawable.anim_loader_mixer_2);
            add(R.drawable.anim_loader_mixer_3);
            add(R.drawable.anim_loader_mixer_4);
            add(R.drawable.anim_loader_mixer_5);
            add(R.drawable.anim_loader_mixer_6);
            add(R.drawable.anim_loader_mixer_7);
            add(R.drawable.anim_loader_mixer_8);
            add(R.drawable.anim_loader_mixer_9);
            add(R.drawable.anim_loader_mixer_10);
            add(R.drawable.anim_loader_mixer_11);
            add(R.drawable.anim_loader_mixer_12);
            add(R.drawable.anim_loader_mixer_13);
            add(R.drawable.anim_loader_mixer_14);
            add(R.drawable.anim_loader_mixer_15);
            add(R.drawable.anim_loader_mixer_16);
            add(R.drawable.anim_loader_mixer_17);
            add(R.drawable.anim_loader_mixer_18);
            add(R.drawable.anim_loader_mixer_19);
            add(R.drawable.anim_loader_mixer_20);
        }
    };
    /**
     * Current edge length in pixels, derived from sizeDp and applied to both width and height.
     */
    public int sizePx;
    public int sizeDp;
    private CheckBox checkbox;
    private TextView textview;
    /**
     * Bounds of the seekbar mapping in dp.
     */
    private int minDp;
    private int maxDp;
    private int minPx;
    private int maxPx;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_design);

        checkbox = (CheckBox) findViewById(R.id.checkbox_default_size);
        textview = (TextView) findViewById(R.id.text_size);

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The cast assumes the image's parent is a RelativeLayout, otherwise it throws
                // ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

                if (isChecked) {
                    layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    textview.setText("Size : default");
                } else {
                    // Unchecking restores the last seekbar size, or the initial 20 dp if the
                    // seekbar has not moved.
                    layoutParams.width = sizePx;
                    layoutParams.height = sizePx;
                    textview.setText("Size : " + sizeDp + " dp");
                }

                imageView.setLayoutParams(layoutParams);

                // A new drawable is built and started so the resized view shows a running
                // animation.
                AnimationDrawable animationDrawable = createAnimationDrawable();
                imageView.setImageDrawable(animationDrawable);
                animationDrawable.start();

            }
        });

        minDp = 4;
        minPx = (int) DimensionUtil.convertDpToPx(getApplicationContext(), minDp);
        maxDp = 400;
        maxPx = (int) DimensionUtil.convertDpToPx(getApplicationContext(), maxDp);

        // Initial size shown in the label; it is not applied to the view until the checkbox is
        // unchecked or the seekbar moves.
        sizeDp = 20;
        sizePx = (int) DimensionUtil.convertDpToPx(getApplicationContext(), sizeDp);
        textview.setText("Size : " + sizeDp + " dp");


        SeekBar seekbar = (SeekBar) findViewById(R.id.seekbar_size);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // While the default size is checked, seekbar moves are ignored and sizeDp keeps
                // its previous value.
                if (!checkbox.isChecked()) {

                    // Dividing by 100 maps progress 0..100 onto 4..400 dp, for example 50 gives 4
                    // + 396 * 0.5 = 202 dp, and the cast truncates any fraction.
                    sizeDp = (int) (minDp + (maxDp - minDp) * ((float) progress / 100));
                    sizePx = (int) DimensionUtil.convertDpToPx(getApplicationContext(), sizeDp);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = sizePx;
                    layoutParams.height = sizePx;

                    textview.setText("Size : " + sizeDp + " dp");

                    imageView.setLayoutParams(layoutParams);

                    AnimationDrawable animationDrawable = createAnimationDrawable();
                    imageView.setImageDrawable(animationDrawable);
                    animationDrawable.start();

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        imageView = (ImageView) findViewById(R.id.image_design);
        AnimationDrawable animationDrawable = createAnimationDrawable();
        imageView.setImageDrawable(animationDrawable);
        animationDrawable.start();

    }

    /**
     * Builds a looping animation with one frame per id in drawableIds, each shown for
     * animationFrameRate ms, loading every drawable again on each call.
     */
    public AnimationDrawable createAnimationDrawable() {

        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.setOneShot(false);

        Drawable drawable;
        for (Integer resID : drawableIds) {
            drawable = AppCompatDrawableManager.get().getDrawable(getApplicationContext(), resID);
            animationDrawable.addFrame(drawable, animationFrameRate);
        }

        return animationDrawable;
    }

}
