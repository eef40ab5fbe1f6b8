/*
 * Picks the EGL configuration for the golf views. It asks EGL for every config with 8-bit RGBA, at
 * least a 16-bit depth buffer and OpenGL ES 2.0 support, then scans that list by preference. A
 * config reporting a non-linear depth encoding wins first, then one whose depth buffer has 24 bits
 * or more, and otherwise the first config EGL returned.
 */
package com.epson.mtgolflib.opengl;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class MainChooser implements GLTextureView.EGLConfigChooser {

    /*
     * EGL_NV_depth_nonlinear
	 */
    private static final int EGL_DEPTH_ENCODING_NV = 0x30E2;
    private static final int EGL_DEPTH_ENCODING_NONLINEAR_NV = 0x30E3;

    private static final int ARGB_BITS_NUM = 8;
    private static final int DEPTH_BITS_NUM = 16;
    private static final int DEPTH_BITS_PREF_NUM = 24;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        final int[] int_config_spec = {EGL10.EGL_RED_SIZE, ARGB_BITS_NUM, EGL10.EGL_GREEN_SIZE, ARGB_BITS_NUM,
                EGL10.EGL_BLUE_SIZE, ARGB_BITS_NUM, EGL10.EGL_ALPHA_SIZE, ARGB_BITS_NUM,
                EGL10.EGL_DEPTH_SIZE, DEPTH_BITS_NUM, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE};

        // eglChooseConfig is called twice: first with a null array only to learn how many configs
        // match, then with an array of exactly that size to fetch them.
        int[] num_config = new int[1];

        // 構成数の取得
        egl.eglChooseConfig(display, int_config_spec, null, 0, num_config);
        EGLConfig[] configs = new EGLConfig[num_config[0]];

        // EGLConfigの取得
        egl.eglChooseConfig(display, int_config_spec, configs, configs.length, num_config);


        /* この時点で configs には int_config_spec に合致する構成一覧が num_config[0] 個格納されている。 */
        int[] returnValue = new int[1];
        EGLConfig selectConfig = null;

        // Requesting non-linear depth buffer, if available
        for (EGLConfig config : configs) {
            // If the driver does not support the non-linear depth attribute, the query fails and
            // the config is skipped.
            if (!egl.eglGetConfigAttrib(display, config, EGL_DEPTH_ENCODING_NV, returnValue))
                continue;

            if (returnValue[0] == EGL_DEPTH_ENCODING_NONLINEAR_NV) {
                selectConfig = config;
                break;
            }
        }

        // 24bit以上のDepthバッファを持つ構成を優先する
        if (selectConfig == null) {
            for (EGLConfig config : configs) {
                if (!egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, returnValue))
                    continue;

                // The request only requires 16 depth bits, so this pass looks for one that offers
                // 24 or more. For a list with 16, 24 and 32-bit depths, the 24-bit config is
                // chosen because the scan stops at the first match.
                if (returnValue[0] >= DEPTH_BITS_PREF_NUM) {
                    selectConfig = config;
                    break;
                }
            }
        }
        if (selectConfig == null) {
            // Giving up, just return the default (first config)
            selectConfig = configs[0];
        }

        return selectConfig;
    }
}
