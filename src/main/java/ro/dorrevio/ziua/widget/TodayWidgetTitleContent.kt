/*
 * Column content for the today widget showing a title and a fixed line asking the user to open the
 * app to update it.
 */
package ro.dorrevio.ziua.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.glance.color.ColorProvider
import androidx.glance.layout.ColumnScope
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

internal val todayWidgetTitleContent: @Composable ColumnScope.() -> Unit = {
    Text(
        text = "Ziua schimbării",
        style = TextStyle(
            color = ColorProvider(Color(0xFF192321), Color(0xFFE2F1EB)),
            fontSize = 18.sp
        )
    )
    Text(
        text = "Deschide aplicația pentru actualizare.",
        style = TextStyle(color = ColorProvider(Color(0xFF192321), Color(0xFFE2F1EB)))
    )
}
