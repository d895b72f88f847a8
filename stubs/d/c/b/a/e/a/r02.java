// Stand-in for a value type of the ad SDK that StringUtils stores.
package d.c.b.a.e.a;

public class r02 {
}
