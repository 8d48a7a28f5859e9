/*
 * Robolectric launches MainActivity through a Compose rule on a 411×891 dp xxhdpi screen with
 * native graphics. The test checks that the app name is shown and that the app's database gains a
 * settings row equal to a default SettingsEntity. It then draws the window's root view into a
 * bitmap and saves it as a PNG.
 */
package com.pritero.ircclient

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.pritero.ircclient.data.local.AppDatabase
import com.pritero.ircclient.data.local.entities.SettingsEntity
import com.pritero.ircclient.ui.main.MainActivity
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The README's start command: MainActivity starts, and a screenshot of it is written. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun mainScreenShowsAndSettingsRowIsCreated() {
        rule.waitForIdle()
        rule.onNodeWithText(rule.activity.getString(R.string.app_name)).assertExists()
        // Polls for up to 10 s until the settings flow's first value is a row instead of null.
        rule.waitUntil(10_000) { runBlocking { AppDatabase.getInstance(rule.activity).settingsDao().getSettings().first() } != null }
        assertEquals(SettingsEntity(), runBlocking { AppDatabase.getInstance(rule.activity).settingsDao().getSettings().first() })

        val root = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // NATIVE graphics mode lets this draw produce real pixels, and the bitmap takes the
        // laid-out size of the decor view.
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and mkdirs creates target/screenshots
        // when it is missing.
        val file = File("target/screenshots/main.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
