/*
 * Hosts the two-column tool grid and keeps one inflated root view and one lazily created adapter
 * for the fragment's lifetime. The RecyclerView is wired only once, and the ad entry is refreshed
 * each time the view is created. A tool click logs that tool's event and starts ToolBoxActivity
 * with the tool's enum ordinal.
 */
package com.bravidor.speedtestmaster.toolbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravidor.speedtestmaster.R
import com.bravidor.speedtestmaster.base.AppUtil
import com.bravidor.speedtestmaster.utils.SpeedTestUtils
import com.bravidor.speedtestmaster.view.listener.ItemClickListener

class ToolboxFragment : Fragment() {

    private var rootView: View? = null
    private val adapter: ToolboxAdapter by lazy {
        ToolboxAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cached root is returned on later calls, so its RecyclerView keeps its adapter and
        // decorations when the view is recreated.
        if (rootView == null) {
            // With a null parent, the layout's root layout params are not applied.
            rootView = inflater.inflate(R.layout.fragment_toolbox, null)
        }
        // Logged every time the view is created, not only the first time.
        AppUtil.logEvent("TabTools_Show")
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()
        // Runs on every view creation, so access or config changes made since the last display add
        // or drop the AD entry.
        adapter.refreshAdItem()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun addDivider(orientation: Int) {
        if (context == null) return
        val dividerItemDecoration = DividerItemDecoration(requireContext(), orientation)
        dividerItemDecoration.setDrawable(SpeedTestUtils.getDrawable(R.drawable.line_divider))
        view?.findViewById<RecyclerView>(R.id.rvList)?.addItemDecoration(dividerItemDecoration)
    }

    private fun setupList() {
        if (context == null) return
        // An adapter already set means the cached view was wired before, so this check keeps the
        // dividers from stacking.
        if (view?.findViewById<RecyclerView>(R.id.rvList)?.adapter == null) {
            view?.findViewById<RecyclerView>(R.id.rvList)?.layoutManager = GridLayoutManager(requireContext(), 2)
            addDivider(DividerItemDecoration.HORIZONTAL)
            addDivider(DividerItemDecoration.VERTICAL)
            view?.findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
            adapter.setOnItemClickListener(object : ItemClickListener<ToolType> {
                override fun onItemClick(item: ToolType) {
                    AppUtil.logEvent(item.getClickEvent())
                    // Only the ordinal is passed, so reordering ToolType changes which tool
                    // ToolBoxActivity receives.
                    launchTool(item.ordinal)
                }
            })
        }
    }

    private fun launchTool(toolOrdinal: Int) {
        ToolBoxActivity.start(context, toolOrdinal)
    }
}
