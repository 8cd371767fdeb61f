/*
 * Builds preset photo effects as GPUImage filter groups. Each factory creates new filter
 * instances, sets fixed parameters and adds them to a list whose order is the order the group
 * chains them, so each filter works on the previous one's output and reordering changes the look.
 * Nothing is shared between calls, so every returned group is independent.
 */
package com.calvifen.marmiton.base.helper;

import android.graphics.PointF;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

public class PictureFilterHelper {

    public static GPUImageFilterGroup createSweetFilter() {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();

        // Vignette centred at (0.5, 0.5), the middle in normalised texture coordinates, darkening
        // to black between distance 0.5 and 0.75 from that centre.
        GPUImageVignetteFilter toneCurveFilter = new GPUImageVignetteFilter();
        toneCurveFilter.setVignetteCenter(new PointF(0.5f, 0.5f));
        toneCurveFilter.setVignetteColor(new float[]{0.0f, 0.0f, 0.0f});
        toneCurveFilter.setVignetteStart(0.5f);
        toneCurveFilter.setVignetteEnd(0.75f);
        filters.add(toneCurveFilter);

        GPUImageBrightnessFilter filter = new GPUImageBrightnessFilter();
        // Brightness is added to each channel with 0 as neutral, so 0.1 lightens slightly before
        // contrast 1.2 (1 is neutral) pushes tones away from mid grey.
        filter.setBrightness(0.1f);
        filters.add(filter);

        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.2f);
        filters.add(contrastFilter);

        return new GPUImageFilterGroup(filters);
    }

    public static GPUImageFilterGroup createCreamyFilter() {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();

        GPUImageBrightnessFilter filter = new GPUImageBrightnessFilter();
        // Brightness 0.0 leaves the image unchanged; the look comes from contrast 1.4, gamma 0.91
        // (below 1 lightens mid tones) and a hue rotation of 331 degrees.
        filter.setBrightness(0.0f);
        filters.add(filter);

        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.4f);
        filters.add(contrastFilter);

        GPUImageGammaFilter filter3 = new GPUImageGammaFilter();
        filter3.setGamma(0.91f);
        filters.add(filter3);

        GPUImageHueFilter filter5 = new GPUImageHueFilter();
        filter5.setHue(331.0f);
        filters.add(filter5);

        return new GPUImageFilterGroup(filters);
    }

    public static GPUImageFilterGroup createAcidFilter() {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();

        GPUImageBrightnessFilter filter = new GPUImageBrightnessFilter();
        // Darkens by 0.2, then applies strong contrast and gamma 0.5, which lifts mid tones
        // sharply, before the tone curve, a -10 degree hue shift and saturation 1.1.
        filter.setBrightness(-0.2f);
        filters.add(filter);

        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.5f);
        filters.add(contrastFilter);

        GPUImageGammaFilter filter3 = new GPUImageGammaFilter();
        filter3.setGamma(0.5f);
        filters.add(filter3);

        GPUImageToneCurveFilter filter4 = new GPUImageToneCurveFilter();
        filter4.setRgbCompositeControlPoints(new PointF[]{
                new PointF(0, 0),
                new PointF(110f, 150f),
                new PointF(255f, 255f),
        });
        filters.add(filter4);

        GPUImageHueFilter filter5 = new GPUImageHueFilter();
        filter5.setHue(-10.0f);
        filters.add(filter5);

        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        saturationFilter.setSaturation(1.1f);
        filters.add(saturationFilter);

        return new GPUImageFilterGroup(filters);
    }

    public static GPUImageFilterGroup createSpicyFilter() {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();

        GPUImageVibranceFilter filter = new GPUImageVibranceFilter();
        // Saturation 0.6, below the neutral 1, mutes colours after the vibrance step has run.
        filter.setVibrance(1.2f);
        filters.add(filter);

        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        saturationFilter.setSaturation(0.6f);
        filters.add(saturationFilter);

        return new GPUImageFilterGroup(filters);
    }

    public static GPUImageFilterGroup createMellownessFilter() {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();

        GPUImageRGBFilter filter2 = new GPUImageRGBFilter();
        // Scales the red channel by 1.5 with green and blue left at their defaults, warming the
        // image before the brightness, contrast, vibrance and saturation 0.5 steps.
        filter2.setRed(1.5f);
        filters.add(filter2);

        GPUImageBrightnessFilter filter = new GPUImageBrightnessFilter();
        filter.setBrightness(0.1f);
        filters.add(filter);

        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(1.2f);
        filters.add(contrastFilter);

        GPUImageVibranceFilter filter3 = new GPUImageVibranceFilter();
        filter3.setVibrance(0.4f);
        filters.add(filter3);

        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        saturationFilter.setSaturation(0.5f);
        filters.add(saturationFilter);

        return new GPUImageFilterGroup(filters);
    }
}
