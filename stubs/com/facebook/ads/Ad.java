// Stand-in for the Facebook ad service SDK, which can't be had here; written from the project's calls.
package com.facebook.ads;

/**
 * An ad of the service, as handed to the listener callbacks.
 */
public interface Ad {
}
