/*
 * Sets up the app's single screen, a WebView whose page content is decrypted from a bundled asset
 * and served through WebClient from an in-memory unzip. onCreate wires the view, adds the
 * JavaScript bridge, installs the client and loads the start page, in that order. The back key
 * first steps back through WebView history, then asks for a second press within three seconds
 * before finishing.
 */
package moe.zalsatia.tekoki

import android.os.Bundle
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.dylanc.activityresult.launcher.StartActivityLauncher
import moe.zalsatia.tekoki.rhyinterface.Index
import moe.zalsatia.tekoki.util.Crypto
import moe.zalsatia.tekoki.util.RhyIOSStyle
import moe.zalsatia.tekoki.util.Zip
import moe.zalsatia.tekoki.view.ChromeClient
import moe.zalsatia.tekoki.view.TekokiView
import moe.zalsatia.tekoki.view.WebClient

class MainActivity : AppCompatActivity() {

    private lateinit var tekokiView: TekokiView
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show it.
     */
    var exitTime:Long = 0
    lateinit var startActivityLauncher: StartActivityLauncher

    /*
     * 初始化
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 加载视图
        setContentView(R.layout.activity_main)
        startActivityLauncher = StartActivityLauncher(this)

        // 浅色状态栏（深色图标）
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true

        RhyIOSStyle.init(this)

        // WebView
        tekokiView = findViewById(R.id.TekokiView)
        tekokiView.webChromeClient = ChromeClient()
        // The bridge is added before loadUrl so the first page can already reach it.
        addInterface()
        val key = Crypto.md5(getString(R.string.title_notifications))
        // A null result from decrypt returns from onCreate at once, so no WebViewClient, page load
        // or back-key callback is set.
        val buf = Crypto.decrypt(assets.open("assets.so").use { it.readBytes() }, key) ?: return
        tekokiView.webViewClient = WebClient(this, Zip.unzipToMemory(buf))
        tekokiView.loadUrl("https://app.example/")

        // 返回键
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (tekokiView.canGoBack()) {
                    tekokiView.goBack()
                } else {
                    val currentTime = System.currentTimeMillis()
                    // Example: a toast at 10000 ms, then a press at 12000 ms gives 2000, which
                    // finishes; a press at 14000 ms gives 4000 and shows the toast again.
                    if (currentTime - exitTime > 3000) {
                        Toast.makeText(applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                        exitTime = currentTime
                    } else {
                        finish()
                    }
                }
            }
        })
    }

    /**
     * 退出时销毁视图
     */
    override fun onDestroy() {
        super.onDestroy()
        tekokiView.stopLoading()
        tekokiView.destroy()
    }

    /*
     * 添加 JavaScript 接口 index
     */
    fun addInterface() {
        // Page scripts reach the Index object under the global name index.
        tekokiView.addJavascriptInterface(Index(this, tekokiView, lifecycleScope), "index")
    }

}
