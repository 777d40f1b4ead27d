package com.lorrivel;

/**
 * A transform over a block; each implementation overrides the one step it provides.
 */
interface BlockTransform {
    default void apply(byte[] input, byte[] output) {}
    default void substitute(byte[] input, byte[] output) {}
    default void processBlock(byte[] input, byte[] output) {}
}
