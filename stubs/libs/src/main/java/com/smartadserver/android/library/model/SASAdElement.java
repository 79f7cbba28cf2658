// Stand-in for the Smart AdServer SDK (com.smartadserver.android.library), not the real library: it
// is not rebuilt, it only lets the app's code run and reports back through the listeners as the
// real SDK would.
package com.smartadserver.android.library.model;

/**
 * The ad that was served, handed to AdResponseHandler.adLoadingCompleted.
 */
public class SASAdElement {
}
