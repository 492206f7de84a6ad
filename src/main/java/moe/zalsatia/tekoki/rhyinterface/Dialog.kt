package moe.zalsatia.tekoki.rhyinterface

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnBindView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import moe.zalsatia.tekoki.R

object Dialog {
  /**
   * 展示对话框
   * @param title 标题
   * @param message 消息内容
   * @param okText 确定按钮文本
   * @return 对话框是否通过确定关闭
   */
  suspend fun alert(title: String = "提示", message: String, okText: String = "确定"): Boolean {
    // Dialogs must be created and shown on the main thread, so callers can use this from any
    // dispatcher.
    return withContext(Dispatchers.Main) {
      suspendCancellableCoroutine { cont ->
        MessageDialog(
          title,
          message,
          okText
        ).apply {
          setOkButton { _, _ -> cont.resume(true) }
          // Dismissal also fires after OK, but the continuation is already resumed by then, so
          // true stands. Any other way of closing yields false.
          setDialogLifecycleCallback(cont.onDismiss(false))
        }.show()
      }
    }
  }

  /**
   * 展示确认框
   * @param title 标题
   * @param message 消息内容
   * @param okText 确定按钮文本
   * @param cancelText 取消按钮文本
   * @return 是否通过确定关闭
   */
  suspend fun confirm(
    title: String = "提示",
    message: String,
    okText: String = "确定",
    cancelText: String = "取消"
  ): Boolean {
    return withContext(Dispatchers.Main) {
      suspendCancellableCoroutine { cont ->
        MessageDialog(
          title,
          message,
          okText,
          cancelText
        ).apply {
          setOkButton { _, _ -> cont.resume(true) }
          setCancelButton { _, _ -> cont.resume(false) }
          setDialogLifecycleCallback(cont.onDismiss(false))
        }.show()
      }
    }
  }

  /**
   * 展示 Toast 框
   * @param activity 用于展示的 Activity
   * @param text 文本
   * @param duration 展示时间 (0: 短, 1: 长)
   */
  suspend fun toast(activity: Activity, text: String, duration: Int = Toast.LENGTH_SHORT) {
    // Toast must be shown on the main thread.
    withContext(Dispatchers.Main) { Toast.makeText(activity, text, duration).show() }
  }

  /**
   * 展示输入框
   * @param message 消息内容
   * @param defValue 输入框的默认值
   * @param okText 确定按钮文本
   * @param cancelText 取消按钮文本
   * @param inputType 输入框类型
   * @return 输入内容，点击取消或关闭则返回 null
   */
  suspend fun prompt(
    message: String,
    defValue: String? = null,
    okText: String = "确定",
    cancelText: String = "取消",
    inputType: Int? = null
  ): String? {
    return withContext(Dispatchers.Main) {
      suspendCancellableCoroutine { cont ->
        MessageDialog(
          message,
          "",
          okText,
          cancelText
        ).apply {
          // The back key and outside taps cannot close the prompt, so the buttons decide the
          // result.
          setCancelable(false)
          setCustomView(object : OnBindView<MessageDialog>(R.layout.layout_input_view) {
            override fun onBind(dialog: MessageDialog, v: View) {
              val dialogInput: EditText = v.findViewById(R.id.dialog_input)
              defValue?.let { dialogInput.setText(it) }
              inputType?.let { dialogInput.inputType = it }
              dialogInput.requestFocus()
              // Listeners are set here because the EditText exists only once the view is bound.
              // The text is read at click time.
              dialog.setOkButton { _, _ -> cont.resume(dialogInput.text.toString()) }
              dialog.setCancelButton { _, _ -> cont.resume(null) }
            }
          })
          // Closing without OK or cancel returns null.
          setDialogLifecycleCallback(cont.onDismiss(null))
        }.show()
      }
    }
  }
}
