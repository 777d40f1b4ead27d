package com.lorrivel;

/**
 * Emitter settings per particle style, indexed like ParticleStyles.items. Every style uses the
 * default settings.
 */
public class FloaterColors {
    public static final EmitterConfig[] configs = new EmitterConfig[24];

    static {
        for (int i = 0; i < configs.length; i++) {
            configs[i] = new EmitterConfig();
        }
    }
}
