/*
 * Shows the registry's tool list in a RecyclerView. Entries whose isAd() is true get an ad holder,
 * and all others get a holder with an icon and a title. toolboxItems is the same list instance
 * that ToolItemRegistry caches, so refreshAdItem adding or removing AD also changes what later
 * getItems callers see. Tool clicks go to the listener set through setOnItemClickListener, while
 * the ad holder handles its own clicks.
 */
package com.bravidor.speedtestmaster.toolbox

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.base.AppUtil
import com.bravidor.speedtestmaster.nord.NordConfigProvider
import com.bravidor.speedtestmaster.premium.PremiumStatus
import com.bravidor.speedtestmaster.utils.CommonUtils
import com.bravidor.speedtestmaster.view.listener.ItemClickListener

class ToolboxAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private enum class ViewType {
        THEME, AD
    }

    private val toolboxItems: ArrayList<ToolType> = ToolItemRegistry.getItems()
    private var clickListener: ItemClickListener<ToolType>? = null

    fun setOnItemClickListener(clickListener: ItemClickListener<ToolType>?) {
        this.clickListener = clickListener
    }

    fun refreshAdItem() {
        if (!PremiumStatus.hasAccess()) {
            val config = NordConfigProvider.config
            // A null config counts as showing the ad, as in ToolItemRegistry.
            if (config == null || config.isShow) {
                AppUtil.logEvent("nord_tool_show")
                if (!toolboxItems.contains(ToolType.AD)) {
                    // AD is appended at the end, so an entry removed earlier comes back in the
                    // last position.
                    toolboxItems.add(ToolType.AD)
                    notifyDataSetChanged()
                }
                // Returning here keeps the removal below from undoing the add.
                return
            }
        }
        // Reached when access is granted or the config says not to show.
        if (toolboxItems.contains(ToolType.AD)) {
            toolboxItems.remove(ToolType.AD)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return if (toolboxItems.isNotEmpty()) toolboxItems.size else 0
    }

    override fun getItemViewType(position: Int): Int {
        var type = ViewType.THEME.ordinal
        if (toolboxItems.isNotEmpty()) {
            val item = toolboxItems[position]
            // The view type comes from isAd(), while refreshAdItem matches ToolType.AD itself.
            if (item.isAd()) {
                type = ViewType.AD.ordinal
            }
        }
        return type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Ad holders need no binding, because their label and click handler are set once in init.
        if (holder !is ToolViewHolder) return
        val toolItem = toolboxItems[position]
        holder.icon.setImageResource(toolItem.iconRes)
        holder.title.setText(toolItem.titleRes)
        // clickListener is read at click time, so a listener set after binding still takes effect.
        holder.itemView.setOnClickListener { clickListener?.onItemClick(toolItem) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewType.AD.ordinal) {
            AdViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.toolbox_ad_item_layout, parent, false)
            )
        } else {
            ToolViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.toolbox_item_layout, parent, false)
            )
        }
    }

    inner class ToolViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView
        val title: TextView

        init {
            icon = itemView.findViewById(R.id.iv_icon)
            title = itemView.findViewById(R.id.tv_title)
        }
    }

    inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val label: TextView

        init {
            label = itemView.findViewById(R.id.tvLabel)
            // The label string is parsed as HTML, so its markup styles the text.
            label.text = Html.fromHtml(itemView.context.resources.getString(R.string.nord_tool_list_item_label))
            itemView.setOnClickListener { view ->
                AppUtil.logEvent("nord_tool_click")
                CommonUtils.navigateToNord(view.context)
            }
        }
    }
}
