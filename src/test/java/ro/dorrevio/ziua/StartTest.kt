package ro.dorrevio.ziua

import androidx.test.core.app.ActivityScenario
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test fun starts() {
        ActivityScenario.launch(MainActivity::class.java).use { }
    }
}
