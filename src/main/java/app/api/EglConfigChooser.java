package app.api;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2 surface with anti-aliasing where the device offers it: first
 * multisampling (2 samples), then NVIDIA's coverage sampling, then a plain surface. All choices
 * are RGB 565 with a 16-bit depth buffer. With coverage sampling the renderer must also clear the
 * coverage buffer, so usesCoverageMultisample tells it which one was chosen.
 */
public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_COVERAGE_BUFFERS_NV = 0x30E0;
    private static final int EGL_COVERAGE_SAMPLES_NV = 0x30E1;

    private boolean coverageMultisample;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        coverageMultisample = false;
        int[] spec = {
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLE_BUFFERS, 1,
                EGL10.EGL_SAMPLES, 2,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = findConfigs(egl, display, spec);
        if (configs == null) {
            spec = new int[] {
                    EGL10.EGL_RED_SIZE, 5,
                    EGL10.EGL_GREEN_SIZE, 6,
                    EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL_COVERAGE_BUFFERS_NV, 1,
                    EGL_COVERAGE_SAMPLES_NV, 2,
                    EGL10.EGL_NONE
            };
            configs = findConfigs(egl, display, spec);
            if (configs != null) {
                coverageMultisample = true;
            }
        }
        if (configs == null) {
            spec = new int[] {
                    EGL10.EGL_RED_SIZE, 5,
                    EGL10.EGL_GREEN_SIZE, 6,
                    EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };
            configs = findConfigs(egl, display, spec);
        }
        if (configs == null) {
            throw new IllegalArgumentException("No EGL config for an OpenGL ES 2 surface");
        }
        // A matching config may have more colour bits than asked for; the exact 565 one wins.
        for (EGLConfig config : configs) {
            if (attribute(egl, display, config, EGL10.EGL_RED_SIZE) == 5
                    && attribute(egl, display, config, EGL10.EGL_GREEN_SIZE) == 6
                    && attribute(egl, display, config, EGL10.EGL_BLUE_SIZE) == 5) {
                return config;
            }
        }
        Log.i("Strategium", "EGL: no exact RGB 565 config, taking the first match");
        return configs[0];
    }

    /**
     * True when the chosen surface uses NVIDIA coverage sampling.
     */
    public boolean usesCoverageMultisample() {
        return coverageMultisample;
    }

    private static EGLConfig[] findConfigs(EGL10 egl, EGLDisplay display, int[] spec) {
        int[] count = new int[1];
        if (!egl.eglChooseConfig(display, spec, null, 0, count) || count[0] <= 0) {
            return null;
        }
        EGLConfig[] configs = new EGLConfig[count[0]];
        if (!egl.eglChooseConfig(display, spec, configs, count[0], count)) {
            return null;
        }
        return configs;
    }

    private static int attribute(EGL10 egl, EGLDisplay display, EGLConfig config, int name) {
        int[] value = new int[1];
        return egl.eglGetConfigAttrib(display, config, name, value) ? value[0] : 0;
    }
}
