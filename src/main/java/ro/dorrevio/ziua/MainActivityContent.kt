package ro.dorrevio.ziua

import androidx.compose.runtime.Composable
import ro.dorrevio.ziua.widget.WidgetLaunch

@Composable
fun MainActivityContent(activity: MainActivity, request: Int, widget: WidgetLaunch?) {
}
