package moe.zalsatia.tekoki.rhyinterface

import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.DialogLifecycleCallback
import kotlinx.coroutines.CancellableContinuation

// Resumes only while still active; always returns false to the button listener
fun <T> CancellableContinuation<T>.resume(value: T): Boolean {
  // Resuming twice throws, and the isActive check lets the first result win.
  if (isActive) resumeWith(Result.success(value))
  return false
}

fun <T> CancellableContinuation<T>.onDismiss(value: T) = object :
  DialogLifecycleCallback<MessageDialog>() {
  override fun onDismiss(dialog: MessageDialog?) {
    // Skipped once a button has answered.
    if (isActive) resume(value)
  }
}
