/*
 * Holds a program's shader sources plus the GL ids and locations that
 * GlTextureRenderer.loadProgram fills in; createProgram sets only the three ids.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

public class ShaderProgram {
    public int program;
    public int vertexShader;
    public int fragmentShader;
    int positionLocation;
    int texCoordLocation;
    int mvpMatrixLocation;
    int texMatrixLocation;
    String vertexSource;
    String fragmentSource;

    public ShaderProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

}
