/*
 * Blurs a bitmap in place with RenderScript's intrinsic Gaussian blur. The RenderScript context,
 * the allocations and the script are created, used and destroyed inside one call. A null context
 * leaves the bitmap untouched.
 */
package com.calvifen.marmiton.base.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class ImageUtil {

    /**
     * The U8_4 element matches 4-byte ARGB_8888 pixels, and the result is written back into the
     * same bitmap, so it must be mutable.
     */
    public static void blur(Context context, Bitmap picture) {
        Allocation input;
        Allocation output;
        ScriptIntrinsicBlur scriptBlur;
        RenderScript renderScript;
        if (context != null) {
            renderScript = RenderScript.create(context);
            input = Allocation.createFromBitmap(renderScript, picture);
            output = Allocation.createTyped(renderScript, input.getType());
            scriptBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            scriptBlur.setRadius(25);
            scriptBlur.setInput(input);
            scriptBlur.forEach(output);
            // Copies the blurred pixels over the caller's bitmap; no new bitmap is returned.
            output.copyTo(picture);

            // Releases the native resources of the allocations, the script and the RenderScript
            // context made in this call.
            output.destroy();
            input.destroy();
            scriptBlur.destroy();
            renderScript.destroy();
        }
    }
}
