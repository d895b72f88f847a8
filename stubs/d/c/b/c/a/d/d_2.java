// Stand-in for the app store's install state; a holds the status code (11: downloaded).
package d.c.b.c.a.d;

public class d_2 {
    public int a;
}
