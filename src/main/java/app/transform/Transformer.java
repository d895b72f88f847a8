/*
 * Declares a memberless interface whose only contract comes from Producer over R.
 */
package app.transform;

public interface Transformer<T, R> extends Producer<R> {}
