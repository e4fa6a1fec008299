/*
 * Stand-in for com.crashlytics.android.Crashlytics (crash reporting), which no package registry
 * serves. This is not the real library: a kit for Fabric.with that reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
