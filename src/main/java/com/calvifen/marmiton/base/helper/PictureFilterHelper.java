package com.calvifen.marmiton.base.helper;

import android.graphics.PointF;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.a_2;
import jp.co.cyberagent.android.gpuimage.b;
import jp.co.cyberagent.android.gpuimage.c;
import jp.co.cyberagent.android.gpuimage.d;
import jp.co.cyberagent.android.gpuimage.e;
import jp.co.cyberagent.android.gpuimage.f;
import jp.co.cyberagent.android.gpuimage.g;
import jp.co.cyberagent.android.gpuimage.i;
import jp.co.cyberagent.android.gpuimage.j;
import jp.co.cyberagent.android.gpuimage.k;

/**
 * Every factory builds new filter instances on each call, so no returned object is shared between
 * callers.
 */
public class PictureFilterHelper {

    /**
     * Entries are added in a fixed order and passed to d in that order. Reordering the adds
     * changes the list d receives.
     */
    public static d createSweetFilter() {
        ArrayList<c> filters = new ArrayList<>();

        k toneCurveFilter = new k();
        toneCurveFilter.a(new PointF(0.5f, 0.5f));
        toneCurveFilter.a(new float[]{0.0f, 0.0f, 0.0f});
        toneCurveFilter.a(0.5f);
        toneCurveFilter.b(0.75f);
        filters.add(toneCurveFilter);

        a_2 filter = new a_2();
        filter.a(0.1f);
        filters.add(filter);

        b contrastFilter = new b();
        contrastFilter.a(1.2f);
        filters.add(contrastFilter);

        return new d(filters);
    }

    public static d createCreamyFilter() {
        ArrayList<c> filters = new ArrayList<>();

        a_2 filter = new a_2();
        filter.a(0.0f);
        filters.add(filter);

        b contrastFilter = new b();
        contrastFilter.a(1.4f);
        filters.add(contrastFilter);

        e filter3 = new e();
        filter3.a(0.91f);
        filters.add(filter3);

        f filter5 = new f();
        filter5.a(331.0f);
        filters.add(filter5);

        return new d(filters);
    }

    public static d createAcidFilter() {
        ArrayList<c> filters = new ArrayList<>();

        a_2 filter = new a_2();
        filter.a(-0.2f);
        filters.add(filter);

        b contrastFilter = new b();
        contrastFilter.a(1.5f);
        filters.add(contrastFilter);

        e filter3 = new e();
        filter3.a(0.5f);
        filters.add(filter3);

        j filter4 = new j();
        filter4.a(new PointF[]{
                new PointF(0, 0),
                new PointF(110f, 150f),
                new PointF(255f, 255f),
        });
        filters.add(filter4);

        f filter5 = new f();
        filter5.a(-10.0f);
        filters.add(filter5);

        i saturationFilter = new i();
        saturationFilter.a(1.1f);
        filters.add(saturationFilter);

        return new d(filters);
    }

    public static d createSpicyFilter() {
        ArrayList<c> filters = new ArrayList<>();

        // GPUImageVibranceFilter is not imported, so it resolves to this package, not to the
        // gpuimage library classes.
        GPUImageVibranceFilter filter = new GPUImageVibranceFilter();
        filter.setVibrance(1.2f);
        filters.add(filter);

        i saturationFilter = new i();
        saturationFilter.a(0.6f);
        filters.add(saturationFilter);

        return new d(filters);
    }

    public static d createMellownessFilter() {
        ArrayList<c> filters = new ArrayList<>();

        g filter2 = new g();
        filter2.a(1.5f);
        filters.add(filter2);

        a_2 filter = new a_2();
        filter.a(0.1f);
        filters.add(filter);

        b contrastFilter = new b();
        contrastFilter.a(1.2f);
        filters.add(contrastFilter);

        // Same package-local class as in createSpicyFilter.
        GPUImageVibranceFilter filter3 = new GPUImageVibranceFilter();
        filter3.setVibrance(0.4f);
        filters.add(filter3);

        i saturationFilter = new i();
        saturationFilter.a(0.5f);
        filters.add(saturationFilter);

        return new d(filters);
    }
}
