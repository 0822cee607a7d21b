/*
 * Shows one row per TrafficVO in a RecyclerView. updateItems replaces the adapter's own copy of
 * the list and redraws every row. Each holder looks up its views once, binds the date and the
 * three usage texts, and shows the marker and arrow only for today's row. Tapping the row at
 * layout position 0 opens AppTrafficActivity for the TODAY period.
 */
package com.bravidor.speedtestmaster.toolbox.traffic_monitor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.app.AppTrafficActivity
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.TrafficPeriod

class TrafficAdapter : RecyclerView.Adapter<TrafficAdapter.TrafficViewHolder>() {

    private val items = ArrayList<TrafficVO>()

    /**
     * Copies into items, so later changes to the caller's list do not show until the next call. An
     * empty list clears every row.
     */
    fun updateItems(list: List<TrafficVO>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrafficViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_traffic_monitor, parent, false)
        return TrafficViewHolder(view)
    }

    override fun onBindViewHolder(holder: TrafficViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class TrafficViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val marker: View = itemView.findViewById(R.id.marker)
        private val dateTv: TextView = itemView.findViewById(R.id.tvDate)
        private val mobileDataUsageTv: TextView = itemView.findViewById(R.id.tvMobileDataUsage)
        private val wifiDataUsageTv: TextView = itemView.findViewById(R.id.tvWifiDataUsage)
        private val totalDataUsageTv: TextView = itemView.findViewById(R.id.tvTotalDataUsage)
        private val ivMoreIv: ImageView = itemView.findViewById(R.id.ivMore)
        init {
            itemView.setOnClickListener {
                // The check goes by position, not isToday, so it depends on today's row being
                // listed first.
                if (layoutPosition == 0){ //只有点击第一个进入流量使用详情
                    AppTrafficActivity.start(itemView.context, TrafficPeriod.TODAY.ordinal)
                }
            }
        }

        fun bind(trafficVO: TrafficVO) {
            dateTv.text = if (trafficVO.isToday) itemView.context.getString(R.string.string_today) else trafficVO.date
            mobileDataUsageTv.text = trafficVO.mobileDataUsage
            wifiDataUsageTv.text = trafficVO.wifiDataUsage
            totalDataUsageTv.text = trafficVO.totalDataUsage

            // Both visibilities are set either way because holders are recycled. A holder reused
            // from today's row would otherwise keep its marker and arrow.
            marker.visibility = if (trafficVO.isToday) View.VISIBLE else View.GONE
            ivMoreIv.visibility = if (trafficVO.isToday) View.VISIBLE else View.GONE
        }
    }
}
