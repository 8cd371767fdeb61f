/*
 * Supplies an RxJava Scheduler through a single getter.
 */
package engine

import io.reactivex.Scheduler

interface SchedulerProvider {
  fun getScheduler(): Scheduler
}
