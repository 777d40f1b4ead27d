/*
 * Builder whose defaults are 3000 ms and animation ids of 0; only the duration has a setter, and
 * build copies the fields into a new TransitionConfig.
 */
package com.lorrivel;

public class TransitionConfigBuilder {
    int durationMillis = 3000;
    int inAnimationResId = 0 ;
    int outAnimationResId = 0;

    public  TransitionConfigBuilder setDurationMillis(int durationMillis) {
        this.durationMillis = durationMillis;
        return this;
    }

    public TransitionConfig build() {
        return new TransitionConfig(this);
    }
}
