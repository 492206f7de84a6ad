// Stand-in for the ActivityResultLauncher library (com.dylanc.activityresult.launcher), which no
// registry reachable here serves: starts an activity for its result through androidx's
// activity-result API.
package com.dylanc.activityresult.launcher

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/** Must be created before the caller is started, as androidx requires of every registration. */
class StartActivityLauncher(caller: ActivityResultCaller) {
    private var callback: ((ActivityResult) -> Unit)? = null
    private val launcher = caller.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> callback?.invoke(result) }

    fun launch(intent: Intent, callback: (ActivityResult) -> Unit) {
        this.callback = callback
        launcher.launch(intent)
    }
}

/** Launches on the main thread, whatever the caller's dispatcher, and waits for the result. */
suspend fun StartActivityLauncher.launchForResult(intent: Intent): ActivityResult =
    withContext(Dispatchers.Main) {
        suspendCancellableCoroutine { cont -> launch(intent) { cont.resume(it) } }
    }
