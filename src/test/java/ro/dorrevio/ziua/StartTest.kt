/*
 * Starts the app as a user would and checks that MainActivity opens on the Today tab. After the
 * factory is cleared, the compose rule launches MainActivity and the test waits for the FAC label.
 * It then collects every Text in the unmerged semantics tree and prints it, renders the window to
 * target/screen.png, and finally checks that the Azi tab exists.
 */
package ro.dorrevio.ziua

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The app's start: ZiuaApplication, then MainActivity on Today. Also the README's start command. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule(order = 0) val fresh = FreshApplicationRule()
    /**
     * Order 0 runs first, so the factory is cleared before this rule launches the activity.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startsOnToday() {
        rule.waitUntil(5_000) { rule.onAllNodesWithText("FAC").fetchSemanticsNodes().isNotEmpty() }
        val texts = rule.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { text -> text.text } }.toList()
        }
        println("Ecranul de pornire: " + texts.joinToString(" | "))
        val view = rule.activity.window.decorView
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Drawing into a Bitmap produces real pixels only under the NATIVE graphics mode set on
        // the class.
        view.draw(Canvas(shot))
        // The path is relative to the test's working directory.
        File("target/screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        rule.onAllNodesWithText("Azi").fetchSemanticsNodes().isNotEmpty().let { check(it) { "Tab Azi lipsește" } }
    }
}
