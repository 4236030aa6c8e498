/*
 * Clears the ViewModel factory's static Application by reflection before each test, so that
 * ViewModels bind to the current test's application.
 */
package ro.dorrevio.ziua

import androidx.lifecycle.ViewModelProvider
import org.junit.rules.ExternalResource

/**
 * Robolectric makes a new ZiuaApplication for each test, but lifecycle's AndroidViewModelFactory keeps the first
 * Application it was given in a static, so MainViewModel would read an earlier test's database: forget it first.
 */
class FreshApplicationRule : ExternalResource() {
    override fun before() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .run { isAccessible = true; set(null, null) }
}
