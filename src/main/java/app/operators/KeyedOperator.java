/*
 * Typed operator built from a keyed Source; both constructors end in OperatorBase's scheduler
 * constructor.
 */
package app.operators;

import app.core.Source;
import rx.Scheduler;

public class KeyedOperator<T,K> extends OperatorBase
{
   public KeyedOperator(Source<T, K> source)
   {
      this(source, null);
   }

   public KeyedOperator(Source<T, K> source, Scheduler scheduler)
   {
      super(scheduler);
   }
}
