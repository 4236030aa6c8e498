/*
 * Defines the five app tabs, each pairing a Romanian label with an outlined Material icon for
 * display.
 */
package ro.dorrevio.ziua

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.WbSunny
import androidx.compose.material.icons.outlined.WorkOutline
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Declaration order sets each tab's ordinal and the order of entries, with TODAY first.
 */
enum class Tab(val label: String, val icon: ImageVector) {
    TODAY("Azi", Icons.Outlined.WbSunny),
    WORK("Muncă", Icons.Outlined.WorkOutline),
    MONEY("Bani", Icons.Outlined.AccountBalanceWallet),
    LIFE("Viață", Icons.Outlined.FavoriteBorder),
    ASSISTANT("Asistent", Icons.Outlined.ChatBubbleOutline)
}
