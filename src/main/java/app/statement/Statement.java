/*
 * Abstract, memberless base type; ResourceRule.apply returns anonymous subclasses of it.
 */
package app.statement;

public abstract class Statement {
}
