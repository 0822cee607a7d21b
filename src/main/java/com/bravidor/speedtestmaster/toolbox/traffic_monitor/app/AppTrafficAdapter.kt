/*
 * Shows a ranked list of per-app traffic rows in a RecyclerView. setItems replaces the whole
 * backing list and redraws every row. Each row is then bound with its 1-based rank, its three
 * preformatted usage strings and an app icon that Glide loads from TrafficStatsHelper.getAppIcon.
 * The row's sortType picks which usage column turns white, after all three columns are reset to
 * the default text color.
 */
package com.bravidor.speedtestmaster.toolbox.traffic_monitor.app

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.SortType
import com.bravidor.speedtestmaster.toolbox.traffic_monitor.data.TrafficStatsHelper

import java.text.DecimalFormat
import java.util.Locale

@RequiresApi(Build.VERSION_CODES.M)
class AppTrafficAdapter :
    RecyclerView.Adapter<AppTrafficAdapter.TrafficViewHolder>() {

    /**
     * The adapter's own copy of the rows, so later changes to the caller's list don't reach it
     * until setItems runs again.
     */
    private val items = ArrayList<AppTrafficVO>()

    override fun onBindViewHolder(holder: TrafficViewHolder, position: Int) {
        // The position is passed along so the row can show its rank as well as its data.
        holder.bind(items[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrafficViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_item_app_traffic, parent, false)
        return TrafficViewHolder(view)
    }

    /**
     * Clears and refills the list, then signals a full data change, so every visible row is
     * rebound; an empty list leaves the view blank.
     */
    fun setItems(items: List<AppTrafficVO>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class TrafficViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val indexText: TextView = itemView.findViewById(R.id.tvIndex)
        private val packageIcon: ImageView = itemView.findViewById(R.id.ivPackageIcon)
        private val mobileUsageText: TextView = itemView.findViewById(R.id.tvMobileDataUsage)
        private val wifiUsageText: TextView = itemView.findViewById(R.id.tvWifiDataUsage)
        private val totalUsageText: TextView = itemView.findViewById(R.id.tvTotalDataUsage)

        fun bind(appTrafficVO: AppTrafficVO, index: Int) {
            // The rank is position + 1, formatted for the default locale: position 0 shows "1",
            // and position 1233 shows "1,234" in an English locale.
            indexText.text = DecimalFormat.getInstance(Locale.getDefault()).format(index + 1)
            mobileUsageText.text = appTrafficVO.mobileDataUsage
            wifiUsageText.text = appTrafficVO.wifiDataUsage
            totalUsageText.text = appTrafficVO.totalDataUsage
            // A null or empty package name, or a failed lookup, yields a null drawable, and the
            // placeholder icon is shown.
            Glide.with(itemView.context)
                .load(TrafficStatsHelper.getAppIcon(appTrafficVO.packageName))
                .placeholder(R.drawable.ic_icon_default)
                .into(packageIcon)
            // Recycled holders may still carry white text from an earlier row, so all three colors
            // are reset before one column is highlighted.
            resetTextColors()
            // highlight the column the list is sorted by
            if (appTrafficVO.sortType == SortType.MOBILE.ordinal) {
                mobileUsageText.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        android.R.color.white
                    )
                )
            } else if (appTrafficVO.sortType == SortType.WIFI.ordinal) {
                wifiUsageText.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        android.R.color.white
                    )
                )
            } else {
                totalUsageText.setTextColor(
                    ContextCompat.getColor(itemView.context, android.R.color.white)
                )
            }
        }

        private fun resetTextColors() {
            mobileUsageText.setTextColor(
                ContextCompat
                    .getColor(itemView.context, R.color.common_text_0)
            )
            wifiUsageText.setTextColor(
                ContextCompat
                    .getColor(itemView.context, R.color.common_text_0)
            )
            totalUsageText.setTextColor(
                ContextCompat
                    .getColor(itemView.context, R.color.common_text_0)
            )
        }
    }
}
