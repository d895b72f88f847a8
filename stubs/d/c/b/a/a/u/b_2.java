// Stand-in for the ad SDK's initialization status.
package d.c.b.a.a.u;

public class b_2 {
}
