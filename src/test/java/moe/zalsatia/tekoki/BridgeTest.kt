/*
 * Checks the page-facing dialog calls on Index. Each call shows a DialogX dialog in the floating
 * activity that DialogX starts, and the user's choice reaches the page as a callback script
 * carrying the call's id. dialogWindow builds that activity from the started intent; the test then
 * taps DialogX's own button ids or sends Back to the dialog root. The file also checks the global
 * RhyIOSStyle's split colours, the clipboard copy, the wait dialog and closeApp.
 */
package moe.zalsatia.tekoki

import android.content.ClipboardManager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.kongzue.dialogx.DialogX
import com.kongzue.dialogx.util.DialogXFloatingWindowActivity
import moe.zalsatia.tekoki.util.RhyIOSStyle
import org.junit.Assert.assertEquals
import org.junit.Test
import com.kongzue.dialogx.R as DialogXR

class BridgeTest : AppTest() {
    private fun DialogXFloatingWindowActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun DialogXFloatingWindowActivity.pressBack() {
        // Only an ACTION_UP Back key is dispatched to box_root; the test expects that alone to
        // close the dialog.
        findViewById<View>(DialogXR.id.box_root)
            .dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun alertAnswersTrueOnOkAndFalseWhenClosedOtherwise() {
        val style = DialogX.globalStyle as RhyIOSStyle
        // true maps to gray_light and false to the dark iOS split colour. They are compared as
        // resolved colours, not as resource ids.
        assertEquals(activity.getColor(R.color.gray_light), activity.getColor(style.splitColorRes(true)))
        assertEquals(activity.getColor(R.color.dialogxIOSSplitDark), activity.getColor(style.splitColorRes(false)))

        index.alert("hello", "ok")
        val window = dialogWindow()
        assertEquals("hello", window.text(DialogXR.id.txt_dialog_tip))
        window.tap(DialogXR.id.btn_selectPositive)
        assertEquals("callback('ok',true)", callback("ok"))

        index.alert("bye", "closed")
        // Closing with Back rather than OK must send false.
        dialogWindow().pressBack()
        assertEquals("callback('closed',false)", callback("closed"))
    }

    @Test
    fun confirmAnswersTrueOnOkAndFalseOnCancel() {
        index.confirm("sure?", "yes")
        dialogWindow().tap(DialogXR.id.btn_selectPositive)
        assertEquals("callback('yes',true)", callback("yes"))

        index.confirm("sure?", "no")
        dialogWindow().tap(DialogXR.id.btn_selectNegative)
        assertEquals("callback('no',false)", callback("no"))
    }

    @Test
    fun promptSendsTheTypedTextUrlEncodedAndEmptyOnCancel() {
        index.prompt("name?", "Tekoki", "typed")
        val window = dialogWindow()
        val input = window.findViewById<EditText>(R.id.dialog_input)
        assertEquals("Tekoki", input.text.toString())
        input.setText("a b'c+中")
        window.tap(DialogXR.id.btn_selectPositive)
        // The space becomes %20, not +. The quote is encoded too, so it cannot end the
        // single-quoted JS string, and 中 becomes its three UTF-8 bytes.
        assertEquals("callback('typed','a%20b%27c%2B%E4%B8%AD')", callback("typed"))

        index.prompt("name?", "", "cancelled")
        dialogWindow().tap(DialogXR.id.btn_selectNegative)
        // Cancel sends an empty string, not false.
        assertEquals("callback('cancelled','')", callback("cancelled"))
    }

    @Test
    fun copyFillsTheClipboardAndSaysSo() {
        index.copy("share me")
        assertEquals("已复制到剪贴板", dialogWindow().text(DialogXR.id.txt_dialog_tip))
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("share me", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun loadingShowsTheWaitDialogUntilLoaded() {
        index.loading()
        val window = dialogWindow()
        assertEquals("加载中...", window.text(DialogXR.id.txt_info))
        index.loaded()
        // Dismissal can take several looper passes, so the test waits for the text to leave the
        // window.
        until { window.findViewById<View>(DialogXR.id.txt_info) == null }
    }

    @Test
    fun closeAppFinishesTheActivity() {
        index.closeApp()
        until { activity.isFinishing }
    }
}
