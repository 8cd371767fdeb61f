/*
 * A GPUImage filter that changes image vibrance with a fragment shader. The constructor passes a
 * pass-through vertex shader and the vibrance fragment shader. onInit looks up the shader's
 * vibrance uniform, and onInitialized pushes the stored value to it. setVibrance stores a new
 * value and pushes it to the same location, so a value given before setup is kept in mVibrance and
 * applied once the program exists.
 */
package com.calvifen.marmiton.base.helper;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageVibranceFilter extends GPUImageFilter {

    /**
     * Last requested vibrance; kept so it can be re-applied after the GL program is set up.
     */
    private float mVibrance;

    /**
     * Uniform handle filled in onInit; setFloat uses it, so it must be looked up before any value
     * is pushed.
     */
    private int mVibranceLocation;

    public GPUImageVibranceFilter() {
        // A vibrance of 0 makes the shader's mix amount 0, so the image is unchanged.
        this(0.0f);
    }

    public GPUImageVibranceFilter(final float vibrance) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", BRIGHTNESS_FRAGMENT_SHADER);
        mVibrance = vibrance;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The name must match the uniform declared in the fragment shader, or the lookup finds no
        // uniform.
        mVibranceLocation = GLES20.glGetUniformLocation(getProgram(), "vibrance");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Pushes the value stored by the constructor or by an earlier setVibrance, now that the
        // uniform location is known.
        setVibrance(mVibrance);
    }

    public void setVibrance(final float vibrance) {
        mVibrance = vibrance;
        setFloat(mVibranceLocation, mVibrance);
    }

    /**
     * Per pixel, amt = (max - average) * (-vibrance * 3), then colour mixes toward vec3(max) by
     * amt. Example: (0.8, 0.4, 0.2) with vibrance 0.5 gives amt -0.5, so green becomes 0.2 and
     * blue -0.1, which is clamped to 0 on output. Grey pixels have max equal to average, so they
     * never change.
     */
    public static final String BRIGHTNESS_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform lowp float vibrance;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     \n" +
            "     lowp float average = (color.r + color.g + color.b) / 3.0;\n" +
            "     \n" +
            "     lowp float mx = max(color.r, max(color.g, color.b));\n" +
            "     \n" +
            "     lowp float amt = (mx - average) * (-vibrance * 3.0);\n" +
            "     \n" +
            "     color.rgb = mix(color.rgb, vec3(mx), amt);\n" +
            "     \n" +
            "     gl_FragColor = color;\n" +
            " }";
}
