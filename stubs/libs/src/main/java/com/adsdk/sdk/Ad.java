// Stand-in for the Mobfox SDK (com.adsdk.sdk), not the real library: it is not rebuilt, it only
// lets the app's code run and reports back through the listeners as the real SDK would.
package com.adsdk.sdk;

/**
 * One served ad, handed to the AdListener callbacks.
 */
public class Ad {
}
