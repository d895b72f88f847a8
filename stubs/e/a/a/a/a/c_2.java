// Stand-in for the in-app update library's status: the install state, or null when there is none.
package e.a.a.a.a;

import d.c.b.c.a.d.d_2;

public class c_2 {
    public d_2 a;
}
