package com.lorrivel;

/**
 * A particle or bar texture style. id is the style's preference key resource id (ParticleStyles)
 * or its index (BackgroundStyles); texture is loaded by the renderer from textureName.
 */
public class BubbleItem {
    public final int id;
    public final int nameRes;
    public final int iconRes;
    public final String textureName;
    /** Drawables layered and tinted with the theme's three colours for a theme icon. */
    public final int[] customIcons;
    public Texture texture;

    /**
     * The name and the number, float and boolean arguments describe the style's look; nothing
     * reads them.
     */
    public BubbleItem(int id, int nameRes, int iconRes, String name, String textureName, int count,
            float value1, float value2, float value3, boolean flag1, boolean flag2, int[] customIcons) {
        this.id = id;
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.textureName = textureName;
        this.customIcons = customIcons;
    }

    public BubbleItem(int id, String name, String textureName, int count, float value1, float value2,
            float value3, boolean flag1, boolean flag2) {
        this(id, 0, 0, name, textureName, count, value1, value2, value3, flag1, flag2, null);
    }
}
