/*
 * Holds the sources, GL ids and locations for programs built by GlTextureRenderer's extended
 * loaders. loadExtendedProgramAttributes sets texCoord1Location and texCoord2Location to -1 when
 * either optional lookup fails.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

public class TexturedShaderProgram {
    public int program;
    public int vertexShader;
    public int fragmentShader;
    int positionLocation;
    int texCoordLocation;
    int mvpMatrixLocation;
    int texMatrixLocation;
    int samplerLocation;
    int texCoord1Location;
    int texCoord2Location;
    String vertexSource;
    String fragmentSource;

    public TexturedShaderProgram(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

}
