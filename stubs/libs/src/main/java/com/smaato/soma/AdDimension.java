// Stand-in for the Smaato SOMA SDK (com.smaato.soma), not the real library: it is not rebuilt, it
// only lets the app's code run and reports back through the listeners as the real SDK would.
package com.smaato.soma;

/**
 * Requested banner format.
 */
public enum AdDimension {
	DEFAULT
}
