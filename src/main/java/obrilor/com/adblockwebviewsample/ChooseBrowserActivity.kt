/*
 * Lists the installed activities that can open the URL passed in the intent extra, and hands the
 * URL to whichever one the user taps. onCreate reads the URL into targetURL. initView then queries
 * the package manager with an ACTION_VIEW intent for that URL, keeps the matches in browserList
 * and binds them to the adapter. The click listener reads browserList by the tapped position, so
 * the adapter and the field must hold the same list in the same order.
 */
package obrilor.com.adblockwebviewsample

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import obrilor.com.adblockwebviewsample.adapter.ChooseBrowserRecyclerViewAdapter

class ChooseBrowserActivity : AppCompatActivity() {

    private lateinit var recyclerViewAdapter: ChooseBrowserRecyclerViewAdapter
    private var targetURL: String = ""
    /**
     * Filled by getBrowserAppList during onCreate and stays empty until then.
     */
    private var browserList: List<ResolveInfo> = emptyList()

    companion object {
        val URL_TAG = "url"

        fun createIntent(context: Context, url: String): Intent =
                Intent(context, ChooseBrowserActivity::class.java).putExtra(URL_TAG, url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_browser)

        targetURL = intent.getStringExtra(URL_TAG)
        initView()
        initAdmob()
        Toast.makeText(this, R.string.touch_browser_toast, Toast.LENGTH_LONG).show()

    }

    private fun initView() {
        val targetURLUri: Uri = Uri.parse(targetURL)
        val browserIntent = Intent(Intent.ACTION_VIEW, targetURLUri)
        browserList = getBrowserAppList(browserIntent)

        recyclerViewAdapter = ChooseBrowserRecyclerViewAdapter(browserList, packageManager)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@ChooseBrowserActivity)
            itemAnimator = DefaultItemAnimator()
            adapter = recyclerViewAdapter
            addItemDecoration(DividerItemDecoration(this@ChooseBrowserActivity, DividerItemDecoration.VERTICAL))
        }

        recyclerViewAdapter.setOnItemClickListener(onItemClickListener)
    }

    private val onItemClickListener = object : ChooseBrowserRecyclerViewAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // The position indexes browserList directly, which lines up with the tapped row only
            // because the adapter was built from this same list.
            val packageName = browserList[position].activityInfo.packageName
            val targetURLUri: Uri = Uri.parse(targetURL)
            // setPackage limits the intent to the tapped app, so the system opens the URL there
            // instead of resolving it among all handlers; NEW_TASK starts it in its own task.
            val intent: Intent = Intent(Intent.ACTION_VIEW, targetURLUri).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                setPackage(packageName)
            }
            startActivity(intent)
        }
    }

    private fun getBrowserAppList(browserIntent: Intent): List<ResolveInfo> {
        // From Android M onward MATCH_ALL turns off any filtering the platform would apply to the
        // results, while older versions pass no flags. The result is also written to browserList
        // here, so the field is already set before initView assigns the return value.
        browserList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            packageManager.queryIntentActivities(browserIntent, PackageManager.MATCH_ALL)
        } else {
            packageManager.queryIntentActivities(browserIntent, 0)
        }
        return browserList
    }

    private fun initAdmob() {
        val adRequest = AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device_id))
                .build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
    }

}
