/*
 * Subscriber-based operator; only the two-argument constructor forwards a Scheduler to
 * OperatorBase.
 */
package app.operators;

import app.core.Subscriber;
import rx.Scheduler;

public class Operator extends OperatorBase
{
   /**
    * Implicitly runs OperatorBase's no-argument constructor.
    */
   public Operator(Subscriber subscriber)
   {
   }

   public Operator(Subscriber subscriber, Scheduler scheduler)
   {
      super(scheduler);
   }
}
