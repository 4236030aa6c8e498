package ro.dorrevio.ziua

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The app's colours are the widget's greens. */
@Composable
fun ZiuaTheme(content: @Composable () -> Unit) {
    val colors = if (isSystemInDarkTheme()) {
        darkColorScheme(primary = Color(0xFF8CDBCA), secondaryContainer = Color(0xFF29463F), background = Color(0xFF111A19), surface = Color(0xFF111A19))
    } else {
        lightColorScheme(primary = Color(0xFF216B5D), secondaryContainer = Color(0xFFE0EEE7), background = Color(0xFFF6F7F2), surface = Color(0xFFF6F7F2), onSurface = Color(0xFF192321))
    }
    MaterialTheme(colorScheme = colors, content = content)
}
