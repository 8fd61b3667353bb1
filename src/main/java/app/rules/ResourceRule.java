/*
 * Rule skeleton where subclasses supply before and after hooks, and apply returns a new Statement
 * on each call.
 */
package app.rules;

import app.model.Description;
import app.statement.Statement;

public abstract class ResourceRule
{
   private Statement statement(final Statement base) {
      return new Statement() {
      };
   }

   protected abstract void before() throws Throwable;

   protected abstract void after();

   /**
    * The description argument is not used here.
    */
   public Statement apply(Statement base, Description description) {
      return statement(base);
   }
}
