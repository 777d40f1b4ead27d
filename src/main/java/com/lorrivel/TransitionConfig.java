/*
 * Holds a transition's duration and its in and out animation resource ids, copied from a
 * TransitionConfigBuilder.
 */
package com.lorrivel;

public class TransitionConfig {
    /**
     * DEFAULT lasts 3000 ms and keeps both animation ids at the builder's 0.
     */
    public static final TransitionConfig DEFAULT = new TransitionConfigBuilder()
            .setDurationMillis(3000)
            .build();

    int durationMillis;
    final int inAnimationResId, outAnimationResId;

    TransitionConfig(TransitionConfigBuilder builder) {
        durationMillis = builder.durationMillis;
        inAnimationResId = builder.inAnimationResId;
        outAnimationResId = builder.outAnimationResId;
    }

    @Override
    public String toString() {
        return "Configuration{" +
                "durationInMilliseconds=" + durationMillis +
                ", inAnimationResId=" + inAnimationResId +
                ", outAnimationResId=" + outAnimationResId +
                '}';
    }
}
