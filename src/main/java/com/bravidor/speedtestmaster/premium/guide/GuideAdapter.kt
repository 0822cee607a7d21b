/*
 * Feeds a three-page onboarding pager. Positions 0 and 1 use the page layout with a skip button,
 * and position 2 uses the last layout with a start button. One click listener receives both
 * buttons, so it must tell them apart by view id.
 */
package com.bravidor.speedtestmaster.premium.guide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bravidor.speedtestmaster.R

class GuideAdapter(private val clickListener: View.OnClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only page holders need binding. The last page has no position-dependent content.
        when (holder) {
            is GuidePageViewHolder -> {
                holder.bind(position)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // View type 0 comes from getItemViewType for positions 0 and 1. Every other type builds
        // the last page.
        return when (viewType) {
            0 -> {
                val rootView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.guide_item_page, parent, false)
                GuidePageViewHolder(rootView, clickListener)
            }
            else -> {
                val rootView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.guide_item_last, parent, false)
                GuideLastViewHolder(rootView, clickListener)
            }
        }
    }

    override fun getItemViewType(position: Int) =
        when (position) {
            0, 1 -> 0
            else -> 1
        }

    /**
     * A fixed count of 3, matching the type mapping below, where 0 and 1 are pages and 2 is the
     * last.
     */
    override fun getItemCount() = 3
}
