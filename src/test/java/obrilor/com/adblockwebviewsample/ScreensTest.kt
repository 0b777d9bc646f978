/*
 * Launches the URL list, browser chooser and web view screens under Robolectric with the intents
 * their createIntent helpers build, then taps rows, drives the web view client by hand and checks
 * what each screen shows and starts. Browsers are faked by registering ResolveInfo entries with
 * the shadow package manager before the chooser launches. Rows are reached through the
 * RecyclerView's holders, so they must already be laid out.
 */
package obrilor.com.adblockwebviewsample

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private val context = RuntimeEnvironment.getApplication()

    private inline fun <reified T : Activity> launch(intent: Intent): T =
            Robolectric.buildActivity(T::class.java, intent).setup().get()

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, and !! then
     * fails the test.
     */
    private fun Activity.row(position: Int): View =
            findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Registers a fake app that answers VIEW intents for the example URL used below;
     * ResolveInfo.loadLabel returns nonLocalizedLabel when it is set, which is how the row's label
     * gets checked.
     */
    private fun installBrowser(packageName: String, label: String) {
        val info = ResolveInfo().apply {
            nonLocalizedLabel = label
            activityInfo = ActivityInfo().apply {
                this.packageName = packageName
                name = "$packageName.Main"
                applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
            }
        }
        shadowOf(context.packageManager).addResolveInfoForIntent(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/")), info)
    }

    @Test
    fun urlListShowsEachUrlAndOpensTheTappedOne() {
        val urls = arrayListOf("http://a.example/", "https://b.example/", "http://c.example/")
        val activity = launch<UrlListActivity>(UrlListActivity.createIntent(context, urls))
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        assertEquals(urls, (0..2).map { (activity.row(it) as TextView).text.toString() })
        assertEquals(activity.getString(R.string.touch_url_toast), ShadowToast.getTextOfLatestToast())
        // Tapping the second row must pass urls[1] on, so the tapped position maps to the right
        // URL.
        activity.row(1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ChooseBrowserActivity::class.java.name, started.component!!.className)
        assertEquals(urls[1], started.getStringExtra(ChooseBrowserActivity.URL_TAG))
    }

    @Test
    fun chooseBrowserListsAppsAndSendsUrlToTheTappedOne() {
        installBrowser("org.example.first", "First")
        installBrowser("org.example.second", "Second")
        val activity = launch<ChooseBrowserActivity>(
                ChooseBrowserActivity.createIntent(context, "https://example.com/"))
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        assertEquals(listOf("First", "Second"),
                (0..1).map { activity.row(it).findViewById<TextView>(R.id.browser_label).text.toString() })
        // Only checks that some drawable was set, since the fake ResolveInfo sets no icon.
        assertNotNull(activity.row(1).findViewById<ImageView>(R.id.browser_icon).drawable)
        assertEquals(activity.getString(R.string.touch_browser_toast), ShadowToast.getTextOfLatestToast())
        activity.row(1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://example.com/"), started.data)
        // The VIEW intent is pinned to the tapped app's package and carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals("org.example.second", started.`package`)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun webViewLoadsBookmarkPageShowsProgressRefreshesAndGoesBack() {
        val activity = launch<WebViewActivity>(WebViewActivity.createIntent(context, "https://example.com/a"))
        val webView = activity.findViewById<WebView>(R.id.main_web_view)
        val progressBar = activity.findViewById<View>(R.id.progress_bar)
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        assertTrue(webView.settings.javaScriptEnabled)
        val client = shadowOf(webView).webViewClient
        // The client is called directly with the bookmark page of the loaded URL: page start must
        // show the progress bar, and page finish must hide it and stop a spinner set running just
        // before.
        client.onPageStarted(webView, "http://b.hatena.ne.jp/entry/s/example.com/a", null)
        assertEquals(View.VISIBLE, progressBar.visibility)
        swipe.isRefreshing = true
        client.onPageFinished(webView, "http://b.hatena.ne.jp/entry/s/example.com/a")
        assertEquals(View.GONE, progressBar.visibility)
        assertFalse(swipe.isRefreshing)

        // SwipeRefreshLayout has no getter for its refresh listener, so it is read from the
        // private mListener field; a rename there breaks this line.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
                .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        assertEquals(1, shadowOf(webView).reloadInvocations)

        // With history, back goes back in the web view and leaves the activity open; without it,
        // back finishes the activity.
        shadowOf(webView).setCanGoBack(true)
        pressBack(activity)
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        shadowOf(webView).setCanGoBack(false)
        pressBack(activity)
        assertTrue(activity.isFinishing)
    }

    /**
     * Both events are sent because Activity handles the back key on key up, after tracking it from
     * the down event.
     */
    private fun pressBack(activity: Activity) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun webViewMapsHttpAndHttpsToTheirBookmarkPages() {
        // The scheme is dropped and the rest appended to the bookmark page path, with an extra s/
        // segment for https.
        for ((url, page) in listOf("http://example.com/a" to "http://b.hatena.ne.jp/entry/example.com/a",
                "https://example.com/a" to "http://b.hatena.ne.jp/entry/s/example.com/a")) {
            val activity = launch<WebViewActivity>(WebViewActivity.createIntent(context, url))
            assertEquals(page, shadowOf(activity.findViewById<WebView>(R.id.main_web_view)).lastLoadedUrl)
        }
    }

    @Test
    fun eachAdScreenLoadsARequestForTheTestDevice() {
        val screens = listOf<Activity>(launch<MainActivity>(Intent()),
                launch<UrlListActivity>(UrlListActivity.createIntent(context, arrayListOf("http://a.example/"))),
                launch<ChooseBrowserActivity>(ChooseBrowserActivity.createIntent(context, "http://a.example/")))
        for (screen in screens) {
            // Each screen must have built its request with exactly the test device id string and
            // no other id.
            assertEquals(listOf(screen.getString(R.string.test_device_id)),
                    screen.findViewById<AdView>(R.id.adView).adRequest!!.testDevices)
        }
    }
}
