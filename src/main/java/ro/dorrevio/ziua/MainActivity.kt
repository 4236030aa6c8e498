/*
 * Hosts the Compose UI and turns launch intents into two observable requests: an "open_today"
 * extra bumps a counter, and a widget destination becomes a WidgetLaunch with a fresh sequence
 * number. Both flows are collected as state and passed to MainActivityContent, so each accepted
 * intent reaches the UI.
 */
package ro.dorrevio.ziua

import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import kotlinx.coroutines.flow.MutableStateFlow

import ro.dorrevio.ziua.widget.WidgetLaunch
import ro.dorrevio.ziua.widget.WidgetNavigation

class MainActivity : ComponentActivity() {
    /**
     * Incremented before each launch, so consecutive widget launches differ in this number even
     * for the same destination.
     */
    private var widgetSequence = 0
    private val notificationRequest = MutableStateFlow(0)
    val widgetRequest = MutableStateFlow<WidgetLaunch?>(null)
    private fun acceptWidgetIntent(intent: Intent) {
        val destination = WidgetNavigation.destination(intent) ?: return
        widgetRequest.value = WidgetLaunch(
            destination,
            ++widgetSequence,
            WidgetNavigation.focusSlot(intent)
        )
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        if (intent.getBooleanExtra("open_today", false)) {
            notificationRequest.value += 1
        }
        // Skipped on recreation, so a recreated activity does not replay the widget intent that
        // first started it.
        if (savedInstanceState == null) acceptWidgetIntent(intent)
        setContent {
            val request by notificationRequest.collectAsState()
            val widget by widgetRequest.collectAsState()
            ZiuaTheme { MainActivityContent(this@MainActivity, request, widget) }
        }
    }

    /**
     * Called when the running activity receives another intent, so only this parameter is read.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        acceptWidgetIntent(intent)
        if (intent.getBooleanExtra("open_today", false)) {
            notificationRequest.value += 1
        }
    }
}
