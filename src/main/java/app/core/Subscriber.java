package app.core;

/**
 * What app.operators.Operator hands its values to.
 */
public interface Subscriber {
}
