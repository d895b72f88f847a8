package app.transform;

/**
 * The base of Transformer; nothing calls a member of either, so it declares none.
 */
public interface Producer<R> {}
