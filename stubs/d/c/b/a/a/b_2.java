// Stand-in for the ad SDK's ad listener base; no ad is served here, so nothing calls these.
package d.c.b.a.a;

public abstract class b_2 {
    public void c() {
    }

    public void a(int errorCode) {
    }

    public void d() {
    }

    public void e() {
    }

    public void k() {
    }

    public void a() {
    }
}
