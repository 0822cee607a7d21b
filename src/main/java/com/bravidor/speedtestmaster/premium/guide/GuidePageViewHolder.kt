/*
 * Onboarding page holder for positions 0 and 1. It looks up its views once at creation, and bind
 * swaps the title, description and Lottie asset for the given position.
 */
package com.bravidor.speedtestmaster.premium.guide

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bravidor.speedtestmaster.R

class GuidePageViewHolder(rootView: View, listener: View.OnClickListener) :
    RecyclerView.ViewHolder(rootView) {

    private val titleView = rootView.findViewById<TextView>(R.id.titleTv)
    private val descriptionView = rootView.findViewById<TextView>(R.id.descriptionTv)
    private val animationView = rootView.findViewById<LottieAnimationView>(R.id.animationView)

    init {
        // The skip button shares the adapter's listener with the last page's start button.
        rootView.findViewById<View>(R.id.btnSkip).setOnClickListener(listener)
    }

    fun bind(position: Int) {
        // Position 0 gets the first texts and guide1.json. Any other position, in practice only 1,
        // falls to the second set and guide2.json.
        when (position) {
            0 -> {
                titleView.setText(R.string.str_know_your_clean)
                descriptionView.setText(R.string.str_clean_device)
                // The path is a Lottie asset name that is loaded from the app's assets folder.
                animationView.setAnimation("purchaseguide/guide1.json")
            }

            else -> {
                titleView.setText(R.string.title_history)
                descriptionView.setText(R.string.str_see_log)
                animationView.setAnimation("purchaseguide/guide2.json")
            }
        }
    }
}
