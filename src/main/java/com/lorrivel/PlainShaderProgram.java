package com.lorrivel;

/**
 * Simple shader program with texture and colour support.
 */
public class PlainShaderProgram extends ShaderProgram2 {
    /**
     * Uses only the base handle set, with no extra uniforms.
     */
    @Override
    public boolean loadHandles() {
        return super.loadHandles();
    }
}
