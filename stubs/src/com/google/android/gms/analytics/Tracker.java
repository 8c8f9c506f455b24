// Stand-in for Google Analytics' Tracker (the SDK and its service can't be had here): sends nothing.
package com.google.android.gms.analytics;

/**
 * Empty, unlike the SDK's Tracker with its send and set methods.
 */
public class Tracker {
}
