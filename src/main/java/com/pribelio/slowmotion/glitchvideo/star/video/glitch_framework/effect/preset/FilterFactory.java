/*
 * Turns a numeric flavour id, and for the custom flavour a filter id, into a newly constructed
 * BaseFilter bound to the given renderer. createFlavour handles ids 400 to 408 itself and passes
 * id 400 on to createFilter, which picks among the 5xx filter ids. Each call builds a new
 * instance. Unknown ids in either switch log an error and fall back to BasicFilter, so the result
 * is never null.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

public class FilterFactory {

    private static final String LOG_TAG = "FilterFactory";

    /**
     * filterId is read only when flavorId is 400; for example createFlavour(402, 511, r) returns a
     * HauntedFilter and ignores 511, while createFlavour(400, 511, r) returns an EpicFilter.
     */
    public static BaseFilter createFlavour(int flavorId, int filterId, GlTextureRenderer renderer) {
        BaseFilter flavour;

        switch (flavorId) {
            // custom flavour: the filter is chosen by filterId
            case 400:
                flavour = createFilter(filterId, renderer);
                break;
            case 401:
                flavour = new MetalChaplinFilter(renderer);
                break;
            case 402:
                flavour = new HauntedFilter(renderer);
                break;
            case 403:
                flavour = new NoiseOverlayFilter(renderer);
                break;
            case 404:
                flavour = new FunnyTalksFilter(renderer);
                break;
            case 405:
                flavour = new HipHopFilter(renderer);
                break;
            case 406:
                flavour = new ScifiFilter(renderer);
                break;
            case 407:
                flavour = new LightLeakFilter(renderer);
                break;
            case 408:
                flavour = new SnowfallOverlay(renderer);
                break;
            // Any id outside 400 to 408, negatives included, ends here with a BasicFilter.
            default:
                // 0 is the plain flavour and is not logged
                if (flavorId != 0) {
                    Log.e(LOG_TAG, "getFlavourNameFromId: invalid flavourId: " + flavorId);
                }
                flavour = new BasicFilter(renderer);
        }

        return flavour;
    }

    /**
     * The listed ids are not contiguous; 504, 505, 507, 508 and 517 to 520 all take the default
     * branch.
     */
    private static BaseFilter createFilter(int filter, GlTextureRenderer renderer) {
        switch (filter) {
            case 503:
                return new NostalgiaFilter(renderer);
            case 506:
                return new SepiaFilter2(renderer);
            case 509:
                return new NoirFilter(renderer);
            case 510:
                return new BlockbusterFilter(renderer);
            case 511:
                return new EpicFilter(renderer);
            case 512:
                return new OldSchoolFilter(renderer);
            case 513:
                return new Retro70sFilter(renderer);
            case 514:
                return new RotatingOverlay(renderer);
            case 515:
                return new SepiaFilter(renderer);
            case 516:
                return new EightmmFilter(renderer);
            case 521:
                return new HauntedFilter2(renderer);
            // An unknown filter id under the custom flavour, such as 500, is logged and yields a
            // BasicFilter rather than an exception.
            default:
                Log.e(LOG_TAG, "getFilterNameFromId: invalid filterID: " + filter + " for custom flavour ");
                return new BasicFilter(renderer);
        }
    }
}
