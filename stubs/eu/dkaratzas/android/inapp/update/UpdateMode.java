// Stand-in for the in-app update library's update mode.
package eu.dkaratzas.android.inapp.update;

public enum UpdateMode {
    /**
     * The library also has IMMEDIATE; only FLEXIBLE exists here.
     */
    FLEXIBLE
}
