/*
 * Turns a numeric effect id into a newly built Effect bound to the given renderer. Each call
 * allocates a new instance, and the class keeps no state of its own. Ids without a case of their
 * own log a warning and return a PassThroughEffect, the same class that id 0 returns. These are 2,
 * 3, 49, 50, negatives, and anything above 63 except 201. Every branch returns a new object, so
 * null is never returned.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

public class FilterFactory {
    private static final String TAG = "FilterFactory";

    /**
     * The renderer passes to the chosen constructor untouched. For EdgeDetectFilter, GrainFilter,
     * LensFlareFilter, FlamesFilter, FireBallAnimationFilter and ParticleFlutterFilter, the case
     * number equals the first int that class passes to its superclass. Id 5, EdgeDetectFullFilter,
     * passes 4.
     */
    public static Effect createFilter(int effectID, GlTextureRenderer textureRenderer) {
        switch (effectID) {
            // Id 0 yields the same class as the fallback, but without the warning.
            case 0:
                return new PassThroughEffect(textureRenderer);
            case 1:
                return new PlainOverlay(textureRenderer);
            // Ids 2, 3, 49 and 50 fall through into the default body, so createFilter(49, r) logs
            // the warning and returns a PassThroughEffect.
            case 2:
            case 3:
            case 49:
            case 50:
            // The default label sits mid-switch, but Java picks it only when no case matches, so
            // ids 4 to 63 and 201 still reach their own cases. Its body ends in return, so control
            // never falls through into case 4.
            default:
                // The warning names getFilterNameFromId and is logged under the tag "FilterFactory".
                Log.w(TAG, "getFilterNameFromId: Invalid Instant action id " + effectID + ", setting to default");
                return new PassThroughEffect(textureRenderer);
            // Ids 4 and 5 build the edge-detect shader with identical arguments.
            case 4:
                return new EdgeDetectFilter(textureRenderer);
            case 5:
                return new EdgeDetectFullFilter(textureRenderer);
            case 6:
                return new PulseOverlay(textureRenderer);
            case 7:
                return new StaticOverlay(textureRenderer);
            case 8:
                return new InvertEffect(textureRenderer);
            case 9:
                return new GrayscaleEffect(textureRenderer);
            case 10:
                return new JitterEffect(textureRenderer);
            case 11:
                return new SpeedRampEffect(textureRenderer);
            case 12:
                return new RandomAlphaOverlay(textureRenderer);
            case 13:
                return new GrainFilter(textureRenderer);
            case 14:
                return new CopyEffect(textureRenderer);
            case 15:
                return new OverlayEffect(textureRenderer);
            case 16:
                return new OrientationEffect(textureRenderer);
            case 17:
                return new ScrollEffect(textureRenderer);
            case 18:
                return new ShakeEffect(textureRenderer);
            case 19:
                return new OrientedMeshEffect(textureRenderer);
            case 20:
                return new BoomOverlay(textureRenderer);
            case 21:
                return new HeartOverlayEffect(textureRenderer);
            case 22:
                return new SmileyEffect(textureRenderer);
            case 23:
                return new KissEffect(textureRenderer);
            case 24:
                return new SphereEffect(textureRenderer);
            case 25:
                return new WaveOverlayEffect(textureRenderer);
            case 26:
                return new HorrorFlickerEffect(textureRenderer);
            case 27:
                return new GhostOverlayEffect(textureRenderer);
            case 28:
                return new BlinkEffect(textureRenderer);
            case 29:
                return new PulseScaleEffect(textureRenderer);
            case 30:
                return new RandomFlickerEffect(textureRenderer);
            case 31:
                return new ShadowEffect(textureRenderer);
            case 32:
                return new PulseEffect(textureRenderer);
            case 33:
                return new GlowEffect(textureRenderer);
            case 34:
                return new LeakAddBlendEffect(textureRenderer);
            case 35:
                return new PlainEffect(textureRenderer);
            case 36:
                return new BlinkOverlay(textureRenderer);
            case 37:
                return new RandomShapesEffect(textureRenderer);
            case 38:
                return new AlphaFadeEffect(textureRenderer);
            case 39:
                return new RandomGlitchEffect(textureRenderer);
            case 40:
                return new LensFlareFilter(textureRenderer);
            case 41:
                return new TextureArrayEffect(textureRenderer);
            case 42:
                return new BeMineOverlay(textureRenderer);
            case 43:
                return new PowTextureEffect(textureRenderer);
            case 44:
                return new VdayEffect(textureRenderer);
            case 45:
                return new HeartsEffect(textureRenderer);
            case 46:
                return new ChristmasEffect(textureRenderer);
            case 47:
                return new XmasWishEffect(textureRenderer);
            case 48:
                return new XmasGiftEffect(textureRenderer);
            // Numbering resumes at 51 after the gap left by 49 and 50.
            case 51:
                return new HueKernelWaveEffect(textureRenderer);
            case 52:
                return new FlamesFilter(textureRenderer);
            case 53:
                return new FireBallAnimationFilter(textureRenderer);
            case 54:
                return new SwayOverlay(textureRenderer);
            case 55:
                return new TiltOverlay(textureRenderer);
            case 56:
                return new FallingPetalsEffect(textureRenderer);
            case 57:
                return new WaveEffect(textureRenderer);
            case 58:
                return new ColorBombOverlay(textureRenderer);
            case 59:
                return new HappymojiParticleEffect(textureRenderer);
            case 60:
                return new ParticleFlutterFilter(textureRenderer);
            case 61:
                return new HalloweenParticleEffect(textureRenderer);
            case 62:
                return new TripleSplitEffect(textureRenderer);
            case 63:
                return new BubblePopOverlay(textureRenderer);
            // 201 is the only id outside 0 to 63 with its own effect; every other out-of-range
            // value reaches the default.
            case 201:
                return new FrameAnimationEffect(textureRenderer);
        }
    }
}
