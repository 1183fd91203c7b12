/*
 * Lazily created singleton around one ShaderSource, which is initialized once in the constructor.
 * It builds shader programs from a compact vertex source and a fragment source looked up by event.
 * Programs use the getCompactShader and getShader lookups, while textured shaders and the public
 * source getters use the ForEvent lookups. Swapping samplerExternalOES for sampler2D by plain text
 * replacement makes the fragment shader sample an ordinary 2D texture.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer;

import com.obnevex.multimedia.glrenderer.ShaderSource;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.ShaderProgram;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.TexturedShaderProgram;

public class ShaderFactory {
    private ShaderSource shaderSource;
    private static ShaderFactory instance;

    public static ShaderFactory getInstance() {
        if (ShaderFactory.instance == null) {
            ShaderFactory.instance = new ShaderFactory();
        }
        return ShaderFactory.instance;
    }

    private ShaderFactory() {
        shaderSource = new ShaderSource();
        shaderSource.initialize();
    }

    /**
     * Follows the swap rule in buildProgram, which differs from createShader's rule.
     */
    public ShaderProgram createProgram(int event, boolean forcePlain, boolean sampleTexture2D) {
        return buildProgram(event, forcePlain, sampleTexture2D);
    }

    /**
     * Swaps the sampler whenever forcePlain is true.
     */
    public TexturedShaderProgram createShader(int event, boolean forcePlain) {
        return buildShader(event, forcePlain);
    }

    public String getVertexSource(int event) {
        return shaderSource.getCompactShaderForEvent(event);
    }

    /**
     * Applies the same swap rule as buildShader, so it returns the fragment text that createShader
     * would compile.
     */
    public String getFragmentSource(int event, boolean forcePlain) {
        String src = shaderSource.getShaderForEvent(event);

        if (forcePlain) {
            src = src.replace("samplerExternalOES", "sampler2D");
        }

        return src;
    }

    private ShaderProgram buildProgram(int event, boolean forcePlain, boolean sampleTexture2D) {
        String vSource = shaderSource.getCompactShader(event);
        String fSource = shaderSource.getShader(event);

        // The sampler is swapped only when forcePlain is false and sampleTexture2D is true; in
        // every other case the source is used unchanged.
        if (!forcePlain && sampleTexture2D) {
            fSource = fSource.replace("samplerExternalOES", "sampler2D");
        }

        return new ShaderProgram(vSource, fSource);
    }

    private TexturedShaderProgram buildShader(int event, boolean forcePlain) {
        String vSource = shaderSource.getCompactShaderForEvent(event);
        String fSource = shaderSource.getShaderForEvent(event);

        if (forcePlain) {
            fSource = fSource.replace("samplerExternalOES", "sampler2D");
        }

        return new TexturedShaderProgram(vSource, fSource);
    }
}
