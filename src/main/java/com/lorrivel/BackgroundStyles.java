/*
 * Fixed table of five BubbleItem entries with ids 0 to 4, each naming a bar image asset; the
 * entries differ only in file name and in the last boolean.
 */
package com.lorrivel;

public class BackgroundStyles {
    public static final BubbleItem[] items = new BubbleItem[] {
            new BubbleItem(0, "Bar 1", "BarSegment.jpg", 2, 1f, 1f, 0.6f, true, true),
            new BubbleItem(1, "Bar 2", "BarSegment2.jpg", 2, 1f, 1f, 0.6f, true, true),
            new BubbleItem(2, "Bar 3", "BarSegment3.jpg", 2, 1f, 1f, 0.6f, true, true),
            new BubbleItem(3, "Bar 4", "BarSegment4.jpg", 2, 1f, 1f, 0.6f, true, true),
            new BubbleItem(4, "Bar 5", "BarSegment5.jpg", 2, 1f, 1f, 0.6f, true, false),
    };
}
