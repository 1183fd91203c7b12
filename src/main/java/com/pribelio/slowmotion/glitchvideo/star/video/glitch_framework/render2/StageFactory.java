package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset.BaseFilter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset.FilterFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

/**
 * Factory for creating filters based on flavour and video effect IDs.
 */
class StageFactory {

    /**
     * Creates the filter for the given flavour and video effect.
     */
    static BaseFilter createStage(int flavourId, int videoEffect,GlTextureRenderer glRenderer) {
         // Delegates to the preset FilterFactory. GlitchRenderer attaches the effect pass to the
         // returned stage.
         return FilterFactory.createFlavour(flavourId, videoEffect,glRenderer);

    }

}
