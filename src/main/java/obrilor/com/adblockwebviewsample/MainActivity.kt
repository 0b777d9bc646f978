/*
 * Takes text from an edit box or from a shared ACTION_SEND intent, pulls out every http or https
 * URL in it, and sends the user on according to how many were found. extractUrlList does the
 * matching, and openWebViewActivityWhenStringContainsURL picks the next step: a toast for none,
 * the browser chooser for one, or the URL list for several. onCreate also wires the screen's
 * buttons, loads a banner ad and sets up the rating prompt.
 */
package obrilor.com.adblockwebviewsample

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import hotchemi.android.rate.AppRate

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initView()
        initAdmob()
        initAndroidRate()
    }

    override fun onStart() {
        super.onStart()
        // Shared text arrives on the launching intent, and onStart runs again each time the user
        // comes back here. Removing the extra after use keeps the same text from reopening the
        // next screen.
        if (intent.action == Intent.ACTION_SEND) {
            intent.extras?.apply {
                val text = getCharSequence(Intent.EXTRA_TEXT)
                if (text != null) {
                    openWebViewActivityWhenStringContainsURL(text.toString())
                    intent.removeExtra(Intent.EXTRA_TEXT)
                }
            }
        }
    }

    private fun initView() {
        findViewById<Button>(R.id.button).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val text = findViewById<EditText>(R.id.edit_text).text.toString()
                        openWebViewActivityWhenStringContainsURL(text)
                    }
                })

        findViewById<Button>(R.id.clear_text_button).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        findViewById<EditText>(R.id.edit_text).getText().clear()
                    }
                })

        findViewById<Button>(R.id.more_apps_button).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        openPlayStorePage()
                    }
                })

        findViewById<Button>(R.id.privacy_policy_button).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val url: Uri = Uri.parse(getString(R.string.privacy_policy_url))
                        val intent = Intent(Intent.ACTION_VIEW, url)
                        startActivity(intent)
                    }
                })
    }

    private fun openPlayStorePage() {
        // If no app on the device can open the store page, a toast is shown instead of letting the
        // exception end the activity.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=example_developer")))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.no_app_toast, Toast.LENGTH_LONG).show()
        }
    }

    private fun openWebViewActivityWhenStringContainsURL(string: String) {
        val urls = extractUrlList(string)
        when (urls.size) {
            0 -> Toast.makeText(this, R.string.input_url_toast, Toast.LENGTH_LONG).show()
            1 -> startActivity(ChooseBrowserActivity.createIntent(this, urls.first()))
            else -> startActivity(UrlListActivity.createIntent(this, urls))
        }
    }

    private fun openWebViewActivity(url: String) {
        startActivity(WebViewActivity.createIntent(this, url))
    }

    private fun initAdmob() {
        val adRequest = AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device_id))
                .build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
    }

    fun extractUrlList(text: String): ArrayList<String> {
        val regex = Regex(
                "(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+",
                RegexOption.IGNORE_CASE
        )
        val result_list = regex.findAll(text).map { it.value }
        val find_url_list = arrayListOf<String>()
        for (url_result in result_list) {
            find_url_list.add(url_result)
        }
        return find_url_list
    }

    private fun initAndroidRate() {
        // The prompt becomes eligible after 10 install days and 10 launches, with a remind
        // interval of 5 once the user picks later. monitor is called before the check below, so
        // this launch is counted first.
        AppRate.with(this)
                .setInstallDays(10)
                .setLaunchTimes(10)
                .setRemindInterval(5)
                .setShowLaterButton(true)
                .monitor()
        AppRate.showRateDialogIfMeetsConditions(this)
    }

}
