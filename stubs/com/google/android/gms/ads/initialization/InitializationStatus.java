// Stand-in for the ad SDK's initialization status.
package com.google.android.gms.ads.initialization;

/**
 * An empty class; the SDK's is an interface reporting adapter states.
 */
public class InitializationStatus {
}
