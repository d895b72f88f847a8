// Stand-in for the in-app update library's update mode.
package e.a.a.a.a;

public enum a_2 {
    FLEXIBLE
}
