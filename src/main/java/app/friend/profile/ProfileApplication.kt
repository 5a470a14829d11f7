package app.friend.profile

import android.app.Activity
import android.app.Application
import android.os.Bundle
import server.InMemoryServer

/**
 * Keeps the resumed activity, for the view models that show feedback only in some screens, and the
 * server that the screens talk to.
 */
class ProfileApplication : Application() {
    /**
     * The stand-in for the community's server (stubs/).
     */
    val server by lazy { InMemoryServer.load() }

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Holds the screen now in front for the view models that show feedback.
                resumedActivity = activity
            }
            override fun onActivityPaused(activity: Activity) {
                // Only a pause of the held activity clears it, so a late pause of an older screen
                // leaves a newer one in place.
                if (resumedActivity === activity) resumedActivity = null
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    companion object {
        /**
         * Null between a pause and the next resume. BaseViewModel.currentActivity reads it.
         */
        var resumedActivity: Activity? = null
    }
}
