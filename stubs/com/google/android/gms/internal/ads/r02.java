// Stand-in for a value type of the ad SDK that StringUtils stores.
package com.google.android.gms.internal.ads;

public class r02 {
}
