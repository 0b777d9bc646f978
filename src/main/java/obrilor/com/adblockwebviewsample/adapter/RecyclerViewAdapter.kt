/*
 * Shows one URL string per row and passes taps to an optional listener with the row's position,
 * which the listener maps back into urlList. Clicks are wired once per holder at creation and
 * binding only sets the text, so holders can be reused for any row.
 */
package obrilor.com.adblockwebviewsample.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import obrilor.com.adblockwebviewsample.R

/**
 * Shows each URL of urlList in a row and reports the position of the row that is tapped.
 */
class RecyclerViewAdapter(private val urlList: ArrayList<String>) :
        RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.row_url, parent, false) as TextView)
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(it, holder.adapterPosition) }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = urlList[position]
    }

    override fun getItemCount(): Int = urlList.size
}
