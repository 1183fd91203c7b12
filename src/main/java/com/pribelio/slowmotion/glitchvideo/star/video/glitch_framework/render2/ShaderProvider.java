/*
 * Builds shader programs from one ShaderSource, inside a single instance that is created on the
 * first getInstance call and reused after that. Each getProgram call returns a new program object
 * built from the vertex and fragment sources for the event id. The three-argument form serves
 * RenderPass, and the two-argument form returns a TexturedShaderProgram built from the
 * event-specific sources.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2;

import com.obnevex.multimedia.glrenderer.ShaderSource;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.TexturedShaderProgram;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.ShaderProgram;

public class ShaderProvider {

    private static final String TAG = "ShaderProvider";
    private ShaderSource shaderSource;
    private static ShaderProvider instance;
    public static ShaderProvider getInstance(){
        if(instance == null){
            instance = new ShaderProvider();
        }
        return instance;
    }
    private ShaderProvider(){
        shaderSource = new ShaderSource();
        shaderSource.initialize();
    }

    public ShaderProgram getProgram(int eventId, boolean preCamera, boolean  extOes){
        return buildProgram(eventId, preCamera, extOes);
    }
    public TexturedShaderProgram getProgram(int eventId, boolean  extOes){
        return buildProgram(eventId, extOes);
    }

    private ShaderProgram buildProgram(int eventId,boolean preCam, boolean  extOes){
        String vertexShader = shaderSource.getCompactShader(eventId);
        String fragmentShader = shaderSource.getShader(eventId);
        // samplerExternalOES is replaced by sampler2D only when preCam is false and extOes is
        // true, so RenderPass's PRE_DRAW passes keep the external sampler.
        if(!preCam && extOes){
            fragmentShader = fragmentShader.replace("samplerExternalOES", "sampler2D");
        }
        return new ShaderProgram(vertexShader, fragmentShader);
    }
    private TexturedShaderProgram buildProgram(int eventId, boolean  extOes){
        String vertexShader = shaderSource.getCompactShaderForEvent(eventId);
        String fragmentShader = shaderSource.getShaderForEvent(eventId);
        // Here extOes alone decides the sampler rewrite.
        if(extOes){
            fragmentShader = fragmentShader.replace("samplerExternalOES", "sampler2D");
        }
        return new TexturedShaderProgram(vertexShader, fragmentShader);
    }
}
