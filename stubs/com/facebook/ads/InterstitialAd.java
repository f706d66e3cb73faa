// Stand-in for the Facebook ad service SDK, which can't be had here; written from the project's calls.
package com.facebook.ads;

/**
 * A full-screen ad; the project only names the type.
 */
public class InterstitialAd implements Ad {
}
