package com.lorrivel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in builder of a screen view hit for the analytics service.
 */
public class ScreenViewHitBuilder {
    public Map<String, String> build() {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("type", "screenview");
        return hit;
    }
}
