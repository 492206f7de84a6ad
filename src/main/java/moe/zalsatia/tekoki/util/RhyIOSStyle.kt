/*
 * Adjusts the DialogX iOS style's divider colour and applies app-wide DialogX settings from an
 * activity. init installs this style as the global one, together with the light theme,
 * floating-activity mode, no automatic keyboard, a width cap and button and title text defaults.
 */
package moe.zalsatia.tekoki.util

import android.app.Activity
import android.graphics.Color
import androidx.window.layout.WindowMetricsCalculator
import com.kongzue.dialogx.DialogX
import com.kongzue.dialogx.style.IOSStyle
import com.kongzue.dialogx.util.TextInfo
import moe.zalsatia.tekoki.R

/**
 * 仿iOS风格实现样式
 */
class RhyIOSStyle : IOSStyle() {
    /**
     * Light mode uses the app's gray_light colour, while dark mode uses the dialogxIOSSplitDark
     * resource.
     */
    override fun splitColorRes(isLight: Boolean): Int {
        return if (isLight){
            R.color.gray_light
        } else
            R.color.dialogxIOSSplitDark
    }

    companion object{
        private fun style(): RhyIOSStyle{
            return RhyIOSStyle()
        }

        fun init(activity: Activity){
            // The library is initialised with the activity before any of its global fields are
            // assigned.
            DialogX.init(activity)
            DialogX.globalStyle = style()
            DialogX.globalTheme = DialogX.THEME.LIGHT
            DialogX.implIMPLMode = DialogX.IMPL_MODE.FLOATING_ACTIVITY
            DialogX.autoShowInputKeyboard = false
            // Caps dialog width at 80% of the current window width, so a 1080-pixel-wide window
            // gives 864.
            DialogX.dialogMaxWidth = (WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity).bounds.width() * 0.8).toInt()
            DialogX.okButtonTextInfo = TextInfo().setFontColor(Color.parseColor("#2196F3")).setShowEllipsis(true)
            DialogX.titleTextInfo = TextInfo().setFontSize(18)
        }
    }
}
