/*
 * Drives MainActivity under Robolectric through the intents that reach it and the taps a user
 * makes, and checks which screen it starts and with what extras. Screens are launched through
 * controllerFor, which first checks the manifest routes the intent to MainActivity. Taps are read
 * back with click, which pops the next started intent, so each assertion sees only what that tap
 * started.
 */
package obrilor.com.adblockwebviewsample

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import hotchemi.android.rate.AppRate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    /** Starts the activity that the manifest resolves the intent to, as the system would. */
    private fun controllerFor(intent: Intent): ActivityController<MainActivity> {
        // Setting the package limits resolution to this app, and !! fails the test when no
        // activity here declares a matching filter.
        val info = context.packageManager.resolveActivity(intent.setPackage(context.packageName), 0)!!
        assertEquals(MainActivity::class.java.name, info.activityInfo.name)
        return Robolectric.buildActivity(MainActivity::class.java, intent)
    }

    private fun launch() =
            controllerFor(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    private fun MainActivity.open(text: String): Intent? {
        findViewById<EditText>(R.id.edit_text).setText(text)
        return click(R.id.button)
    }

    /**
     * nextStartedActivity removes the intent it returns, so null means nothing was started since
     * the last read.
     */
    private fun MainActivity.click(id: Int): Intent? {
        findViewById<Button>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun launcherIntentOpensMainScreenWithItsViews() {
        val activity = launch()
        for (id in listOf(R.id.edit_text, R.id.button, R.id.clear_text_button, R.id.more_apps_button,
                R.id.privacy_policy_button, R.id.adView)) {
            assertNotNull(activity.findViewById(id))
        }
    }

    @Test
    fun oneUrlOpensChooseBrowser() {
        // The surrounding words are dropped while the query string stays part of the URL.
        val started = launch().open("see http://example.com/a?b=1 now")!!
        assertEquals(ChooseBrowserActivity::class.java.name, started.component!!.className)
        assertEquals("http://example.com/a?b=1", started.getStringExtra(ChooseBrowserActivity.URL_TAG))
    }

    @Test
    fun severalUrlsOpenUrlListInOrder() {
        val started = launch().open("https://b.example/x then http://a.example/y")!!
        assertEquals(UrlListActivity::class.java.name, started.component!!.className)
        assertEquals(listOf("https://b.example/x", "http://a.example/y"),
                started.getStringArrayListExtra(UrlListActivity.URL_TAG))
    }

    @Test
    fun noUrlShowsToastAndStartsNothing() {
        val activity = launch()
        for (text in listOf("", "no link here")) {
            // Cleared each round so the assertion cannot pass on the toast from an earlier round.
            ShadowToast.reset()
            assertNull(activity.open(text))
            assertEquals(activity.getString(R.string.input_url_toast), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun clearEmptiesTheField() {
        val activity = launch()
        activity.findViewById<EditText>(R.id.edit_text).setText("http://example.com")
        activity.click(R.id.clear_text_button)
        assertEquals("", activity.findViewById<EditText>(R.id.edit_text).text.toString())
    }

    @Test
    fun moreAppsAndPrivacyPolicyOpenTheirPages() {
        val activity = launch()
        val moreApps = activity.click(R.id.more_apps_button)!!
        assertEquals(Intent.ACTION_VIEW, moreApps.action)
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=example_developer"), moreApps.data)
        val privacy = activity.click(R.id.privacy_policy_button)!!
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals(Uri.parse(activity.getString(R.string.privacy_policy_url)), privacy.data)
        // From here on, starting an intent that nothing resolves throws, so the last tap checks
        // that such a failure starts nothing and shows the no-app toast.
        shadowOf(context).checkActivities(true)
        assertNull(activity.click(R.id.more_apps_button))
        assertEquals(activity.getString(R.string.no_app_toast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sharedTextIsRoutedOnce() {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "read https://example.com/news")
        val controller = controllerFor(share)
        val activity = controller.setup().get()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("https://example.com/news", started.getStringExtra(ChooseBrowserActivity.URL_TAG))
        // Stopping and restarting the same instance, without recreating it, must not start the
        // browser screen a second time.
        controller.pause().stop().restart().start().resume()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun rateDialogShowsAfterTenDaysAndTenLaunches() {
        // The library keeps one instance for the process: drop it so that this test starts fresh.
        AppRate::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        val day = 24 * 60 * 60 * 1000L
        val prefs = context.getSharedPreferences("android_rate_pref_file", 0)
        // Writes install date and launch count straight into the rating library's preference file,
        // launches, and reports whether a dialog is showing.
        fun launchWith(installedDaysAgo: Int, launchesBefore: Int): Boolean {
            ShadowDialog.reset()
            prefs.edit().putLong("android_rate_install_date", System.currentTimeMillis() - installedDaysAgo * day)
                    .putInt("android_rate_launch_times", launchesBefore).commit()
            launch()
            return ShadowDialog.getLatestDialog()?.isShowing == true
        }
        // 11 days with 8 earlier launches makes the ninth launch, too few; 9 days with 9 makes the
        // tenth, too recent; 11 days with 9 meets both, so the dialog shows.
        assertEquals(false, launchWith(11, 8))
        assertEquals(false, launchWith(9, 9))
        assertEquals(true, launchWith(11, 9))
        // The count went from the seeded 9 to 10, so each launch adds exactly one.
        assertEquals(10, prefs.getInt("android_rate_launch_times", 0))
    }

    @Test
    fun extractUrlListFindsHttpAndHttpsUrlsBetweenWordsAndPunctuation() {
        val activity = launch()
        // The scheme matches in any case, the closing parenthesis, comma and exclamation mark are
        // left off, and the ampersand, percent escape and fragment stay in.
        assertEquals(listOf("http://a.example/p?q=1&r=2", "HTTPS://b.example/%7Ex#top"),
                activity.extractUrlList("go(http://a.example/p?q=1&r=2), then HTTPS://b.example/%7Ex#top!"))
        // Only http and https count: an ftp scheme or a bare www host yields an empty list.
        assertEquals(emptyList<String>(), activity.extractUrlList("ftp://c.example and www.d.example"))
    }
}
