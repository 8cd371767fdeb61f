package start

import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler

/**
 * Plays Android's job scheduler for JobIntentService jobs (a shadow of every test, in robolectric.properties):
 * Robolectric's scheduler keeps an enqueued job but drops its work; this one keeps the work, and runAll() runs it as
 * the scheduler would (AppRunner's settle calls it): it creates the job's service, which handles each work item, then
 * destroys it.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class JobHost : ShadowJobScheduler.ShadowJobSchedulerImpl() {

    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        synchronized(pending) { pending += job.service.className to work.intent }
        return super.enqueue(job, work)
    }

    companion object {
        private val pending = mutableListOf<Pair<String, Intent>>()

        /** Runs the work enqueued so far (and the work that it enqueues in turn); returns the services run. */
        fun runAll(): List<String> {
            val ran = mutableListOf<String>()
            while (true) {
                val (name, intent) = synchronized(pending) { pending.removeFirstOrNull() } ?: return ran
                val service = Robolectric.buildService(Class.forName(name) as Class<android.app.Service>).create().get()
                service.javaClass.getDeclaredMethod("onHandleWork", Intent::class.java)
                    .apply { isAccessible = true }.invoke(service, intent)
                service.onDestroy()
                ran += name
            }
        }
    }
}
