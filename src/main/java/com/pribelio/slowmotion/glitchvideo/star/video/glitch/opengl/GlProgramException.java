package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

/**
 * Raised when a program cannot be created or a shader input is missing. It is unchecked, so callers
 * may catch it around any GL call.
 */
public class GlProgramException extends RuntimeException {

    public GlProgramException() {
        super();
    }

    public GlProgramException(String message) {
        super(message);
    }
}
