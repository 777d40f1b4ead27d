/*
 * Callback contract with a single no-argument notifyChanged method.
 */
package com.lorrivel;

public interface Notifier {
    void notifyChanged();
}
