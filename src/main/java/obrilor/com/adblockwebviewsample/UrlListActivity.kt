/*
 * Shows a list of URLs handed over in an intent extra and opens the browser chooser for the one
 * the user taps. createIntent stores the list under URL_TAG, and onCreate reads it back before
 * initView builds the adapter, so urlList must be set before initView runs. The adapter and the
 * click listener share urlList, which keeps a tapped position pointing at the row that was shown.
 */
package obrilor.com.adblockwebviewsample

import android.content.Context
import android.content.Intent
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

import obrilor.com.adblockwebviewsample.adapter.RecyclerViewAdapter

class UrlListActivity : AppCompatActivity() {

    private lateinit var recyclerViewAdapter: RecyclerViewAdapter
    private lateinit var urlList: ArrayList<String>

    companion object {
        val URL_TAG = "url_list"

        fun createIntent(context: Context, urlList: ArrayList<String>) : Intent =
                Intent(context, UrlListActivity::class.java).putStringArrayListExtra(URL_TAG, urlList)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_url_list)

        // Must be assigned before initView, since the adapter is built from this list and a
        // lateinit read before assignment throws.
        urlList = intent.getStringArrayListExtra(URL_TAG)

        initView()
        initAdmob()
        Toast.makeText(this, R.string.touch_url_toast, Toast.LENGTH_LONG).show()

    }

    private fun initView() {
        recyclerViewAdapter = RecyclerViewAdapter(urlList)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@UrlListActivity)
            itemAnimator = DefaultItemAnimator()
            adapter = recyclerViewAdapter
            addItemDecoration(DividerItemDecoration(this@UrlListActivity, DividerItemDecoration.VERTICAL))
        }

        recyclerViewAdapter.setOnItemClickListener(onItemClickListener)
    }

    private val onItemClickListener = object : RecyclerViewAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // Only the single tapped URL is passed on, and ChooseBrowserActivity then looks up the
            // apps that can view it.
            startActivity(ChooseBrowserActivity.createIntent(this@UrlListActivity, urlList[position]))
        }
    }

    private fun initAdmob() {
        val adRequest = AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device_id))
                .build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
    }

}
