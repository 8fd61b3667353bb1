package app.core;

/**
 * A source of values of type T under keys of type K, as app.operators.KeyedOperator takes it.
 */
public interface Source<T, K> {
}
