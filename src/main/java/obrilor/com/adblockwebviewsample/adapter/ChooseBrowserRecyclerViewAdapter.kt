/*
 * Turns a list of resolved apps into rows showing each app's icon and label, loaded through the
 * given PackageManager, and passes taps to an optional listener. The click handler is attached
 * once per holder at creation, while binding only refills icon and label, so one holder serves
 * many rows as the list scrolls; the listener gets a position and maps it back into browserList
 * itself.
 */
package obrilor.com.adblockwebviewsample.adapter

import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import obrilor.com.adblockwebviewsample.R

/**
 * Shows each app of browserList in a row with its icon and label, and reports the position of the
 * row that is tapped.
 */
class ChooseBrowserRecyclerViewAdapter(
        private val browserList: List<ResolveInfo>,
        private val packageManager: PackageManager
) : RecyclerView.Adapter<ChooseBrowserRecyclerViewAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.browser_icon)
        val label: TextView = view.findViewById(R.id.browser_label)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.row_browser, parent, false))
        // The position is read when the tap happens, not captured here, because the holder is
        // later rebound to other rows; with no listener set a tap does nothing.
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(it, holder.adapterPosition) }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val browser = browserList[position]
        holder.icon.setImageDrawable(browser.loadIcon(packageManager))
        holder.label.text = browser.loadLabel(packageManager)
    }

    override fun getItemCount(): Int = browserList.size
}
