/*
 * A GLES20 shadow that numbers textures 1, 2, 3 and so on across all calls and keeps the names
 * generated and not yet deleted.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.HashSet;
import java.util.Set;

/** GLES20 that hands out texture names and keeps the ones not deleted yet. */
@Implements(GLES20.class)
public class TextureCountingGles extends ShadowGLES20 {
    /**
     * Static, so the set is shared by every test in the run and is not cleared here.
     */
    public static final Set<Integer> live = new HashSet<>();
    private static int next;

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            // The counter is pre-incremented: two calls with n=2 give names 1 and 2, then 3 and 4.
            textures[offset + i] = ++next;
            live.add(next);
        }
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
        // Deleting a name that was never generated leaves the set unchanged.
        for (int i = 0; i < n; i++) live.remove(textures[offset + i]);
    }
}
