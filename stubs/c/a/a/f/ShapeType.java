// Stand-in for the intro overlay library's shape kinds.
package c.a.a.f;

public enum ShapeType {
    CIRCLE, RECTANGLE
}
