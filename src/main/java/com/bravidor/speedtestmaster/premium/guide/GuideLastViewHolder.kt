/*
 * Final onboarding page holder. It only wires its start button to the adapter's shared listener.
 */
package com.bravidor.speedtestmaster.premium.guide

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bravidor.speedtestmaster.R

class GuideLastViewHolder(rootView: View, listener: View.OnClickListener) :
    RecyclerView.ViewHolder(rootView) {
    init {
        rootView.findViewById<View>(R.id.btnStart).setOnClickListener(listener)
    }
}
