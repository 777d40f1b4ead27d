/*
 * Process-wide switches; Logger reads logEnabled on each call.
 */
package com.lorrivel;

public class DebugFlags {

    public static boolean logEnabled = true;
    public static boolean traceEnabled = true;
}
