/*
 * Package-private base of both operator classes; its constructors have empty bodies.
 */
package app.operators;

import rx.Scheduler;

class OperatorBase
{
   OperatorBase()
   {
   }

   OperatorBase(final Scheduler providedScheduler)
   {
   }
}
