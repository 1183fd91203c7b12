/*
 * Routes render-pass creation for an effect id to the effects package's FilterFactory, so
 * GlitchRenderer gets its effect and overlay passes from one place.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects.FilterFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects.RenderPass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class PassFactory {

    private static final String TAG = "PassFactory";

    static RenderPass createPass(int effectId, GlTextureRenderer glContext) {
        return FilterFactory.createFilter(effectId, glContext);
    }
}
