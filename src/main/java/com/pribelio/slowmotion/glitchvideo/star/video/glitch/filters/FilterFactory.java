/*
 * Maps a flavour id, and for flavour 400 a filter id, to a new GlEffect built on the given
 * renderer. An id with no case is logged as an error and falls back to an OverlayFilter, so each
 * call returns a new effect.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

public class FilterFactory {

    private static final String TAG = "FilterFactory";

    /**
     * filterId is read only when flavourId is 400; other flavours ignore it. Flavour 0 and unknown
     * flavours both give an OverlayFilter, e.g. create(999, 511, r) logs and returns an
     * OverlayFilter, not an EpicFilter.
     */
    public static GlEffect create(final int flavourId, final int filterId, final GlTextureRenderer renderer) {
        switch (flavourId) {
            case 0:
                return new OverlayFilter(renderer);
            case 400: // custom filters
                return createCustomFilter(filterId, renderer);
            case 401:
                return new MetalChaplinFilter(renderer);
            case 402:
                return new HauntedEffect(renderer);
            case 403: // 8mm
                return new EightMmFilter(renderer);
            case 404: // Funny Talks
                return new FunnyTalksFilter(renderer);
            case 405:
                return new HipHopEffect(renderer);
            case 406:
                return new SciFiFilter(renderer);
            case 407:
                return new LightLeakFilter(renderer);
            case 408:
                return new SnowfallFilter(renderer);
            case 409: // Dreamy
                return new DreamyFilter(renderer);
            case 410:
                return new JulyFourthEffect(renderer);
            case 411:
                return new GlitchOverlayFilter(renderer);
            default:
                Log.e(TAG, "getFlavourNameFromId: invalid flavourId: " + flavourId);
                return new OverlayFilter(renderer);
        }
    }

    /**
     * The switch matches ids regardless of case order. An unmatched id such as 500 is logged and
     * returns an OverlayFilter, just like an unknown flavour.
     */
    private static GlEffect createCustomFilter(final int filterId, final GlTextureRenderer renderer) {
        switch (filterId) {
            case 503:
                return new NostalgiaFilter(renderer);
            case 506:
                return new SepiaFilter2(renderer);
            case 521:
                return new HauntedFilter(renderer);
            case 509:
                return new NoirFilter(renderer);
            case 510:
                return new BlockbusterFilter(renderer);
            case 511: // Epic
                return new EpicFilter(renderer);
            case 512:
                return new OldSchoolFilter(renderer);
            case 513:
                return new SeventiesFilter(renderer);
            case 514:
                return new RotationOverlayFilter(renderer);
            case 515:
                return new SepiaFilter(renderer);
            case 516:
                return new EightMmFilter2(renderer);
            default:
                Log.e(TAG, "getFilterNameFromId: invalid filterID: " + filterId + " for custom flavour ");
                return new OverlayFilter(renderer);
        }
    }

}
