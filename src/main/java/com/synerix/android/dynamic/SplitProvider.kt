/*
 * Ties a split install listener to a lifecycle: the listener is registered with the lazily
 * obtained install manager on resume and unregistered on pause, so updates arrive only while
 * resumed. On destroy it removes itself from the lifecycle given to the constructor, if one was
 * given. Nothing here adds it as an observer, so the owner must do that for these callbacks to
 * run.
 */
package com.synerix.android.dynamic

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener

@Suppress("EXPERIMENTAL_FEATURE_WARNING")
class SplitProvider : DefaultLifecycleObserver {
    /**
     * Both lateinit fields are assigned by the constructor, before any lifecycle event.
     */
    private lateinit var managerLazy: Lazy<SplitInstallManager>
    private var lifecycle: Lifecycle? = null
    private lateinit var listener: SplitInstallStateUpdatedListener

    constructor(
        managerLazy: Lazy<SplitInstallManager>,
        listener: SplitInstallStateUpdatedListener,
        lifecycle: Lifecycle? = null
    ) {
        this.managerLazy = managerLazy
        this.listener = listener
        this.lifecycle = lifecycle
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        splitInstallManager.registerListener(listener)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        splitInstallManager.unregisterListener(listener)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner:LifecycleOwner){
        super.onDestroy(owner)
        lifecycle?.removeObserver(this)
    }

    /**
     * The manager is created on first access, at the first resume, not at construction.
     */
    private val splitInstallManager get() = managerLazy.value

}
