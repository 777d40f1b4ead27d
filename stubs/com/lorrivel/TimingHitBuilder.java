/*
 * Setters write timing fields into one map, which build returns itself.
 */
package com.lorrivel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in builder of a timing hit for the analytics service.
 */
public class TimingHitBuilder {
    private final Map<String, String> hit = new HashMap<String, String>();

    public TimingHitBuilder() {
        hit.put("type", "timing");
    }

    public TimingHitBuilder setCategory(String category) {
        hit.put("category", category);
        return this;
    }

    public TimingHitBuilder setValue(long value) {
        hit.put("value", String.valueOf(value));
        return this;
    }

    public TimingHitBuilder setVariable(String variable) {
        hit.put("variable", variable);
        return this;
    }

    public Map<String, String> build() {
        return hit;
    }
}
