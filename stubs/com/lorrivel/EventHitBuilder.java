/*
 * Gathers an event hit's type, category, action and label into one map.
 */
package com.lorrivel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in builder of an event hit for the analytics service.
 */
public class EventHitBuilder {
    private final Map<String, String> hit = new HashMap<String, String>();

    public EventHitBuilder() {
        hit.put("type", "event");
    }

    public EventHitBuilder setCategory(String category) {
        hit.put("category", category);
        return this;
    }

    public EventHitBuilder setAction(String action) {
        hit.put("action", action);
        return this;
    }

    public EventHitBuilder setLabel(String label) {
        hit.put("label", label);
        return this;
    }

    public Map<String, String> build() {
        return hit;
    }
}
