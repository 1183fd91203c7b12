/*
 * Maps a numeric effect key to a new RenderPass built on the given renderer. Every call constructs
 * a fresh instance, so two calls with the same key never share state. Keys 2 and 3, negatives, and
 * any value without a case are logged as a warning and get an IdentityFilter, so the method never
 * returns null.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

/**
 * Class to create an effect pass
 */
public class FilterFactory {
    private static final String TAG = FilterFactory.class.getSimpleName();

    /**
     * For the classes whose code appears here, the key equals the first id each passes to the
     * RenderPass constructor, e.g. 7 for CopyFilter2 and 42 for BeMineFilter. EdgeDetectFilter is
     * the exception: it sits at key 5 but passes 4.
     */
    public static RenderPass createFilter(int key, GlTextureRenderer renderer) {
        switch (key) {
            // Key 0 and the fallback build the same class, so an invalid key renders like key 0,
            // apart from the log line.
            case 0: return new IdentityFilter(renderer);
            case 1: return new PassThroughFilter2(renderer);
            case 4: return new ConvolutionFilter(renderer);
            case 5: return new EdgeDetectFilter(renderer);
            case 6: return new CycleFrameFilter(renderer);
            case 7: return new CopyFilter2(renderer);
            case 8: return new InvertFilter(renderer);
            case 9: return new GrayscaleFilter(renderer);
            case 10: return new JitterEffect2(renderer);
            case 11: return new FadeFilter(renderer);
            case 12: return new RandomFlickerFilter(renderer);
            case 13: return new JitterEffect(renderer);
            case 14: return new CopyFilter(renderer);
            case 15: return new OverlayFilter(renderer);
            case 16: return new OrientationFilter(renderer);
            case 17: return new ScaleLoopEffect(renderer);
            case 18: return new JitterFilter(renderer);
            case 19: return new OrientationMeshEffect(renderer);
            case 20: return new BoomFilter(renderer);
            case 21: return new HeartEffect(renderer);
            case 22: return new SmileyOverlayFilter(renderer);

            case 23: return new KissOverlayEffect(renderer);
            case 24: return new WarpGridPass(renderer);
            case 25: return new WobbleOverlayEffect(renderer);

            case 26: return new HorrorEffect(renderer);

            case 27: return new GhostEffect(renderer);

            case 28: return new FlipFlashEffect(renderer);
            case 29: return new ZoomEffect(renderer);
            case 30: return new RandomFlickerEffect(renderer);
            case 31: return new ShadowOverlayFilter(renderer);
            case 32: return new PulseScaleEffect(renderer);
            case 33: return new NoiseFlickerEffect(renderer);
            case 34: return new LeakOverlayFilter(renderer);
            case 35: return new PassThroughFilter(renderer);
            case 36: return new ToggleAlphaFilter(renderer);
            case 37: return new ShapesFilter(renderer);
            case 38: return new FlickerFilter(renderer);
            case 39: return new FlipEffect(renderer);
            case 40: return new FlareEffect(renderer);

            case 41: return new LoveYouTextureFilter(renderer);
            case 42: return new BeMineFilter(renderer);
            case 43: return new PowFilter(renderer);
            case 44: return new ValentineEffect(renderer);
            case 45: return new HeartsEffect(renderer);
            case 46: return new ChristmasAnimEffect(renderer);
            case 47: return new XmasWishEffect(renderer);
            case 48: return new XmasGiftEffect(renderer);
            // Key 201 stands apart from the 0 to 48 block the other cases use.
            case 201:
                return new AnimatedTextureEffect(renderer);
        }

        // This line is reached for any key without a case; falling back to the identity pass means
        // callers never need a null check.
        Log.w(TAG, "getFilterNameFromId: Invalid Instant action id " + key + ", setting to default");
        return new IdentityFilter(renderer);
    }
}
