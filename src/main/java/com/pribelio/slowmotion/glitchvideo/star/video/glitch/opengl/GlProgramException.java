package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

/**
 * A checked exception that GlTextureRenderer raises through sneakyThrow, so its methods carry no
 * throws clause.
 */
public class GlProgramException extends Exception {

    public GlProgramException() {
        super();
    }

    public GlProgramException(String message) {
        super(message);
    }
}
