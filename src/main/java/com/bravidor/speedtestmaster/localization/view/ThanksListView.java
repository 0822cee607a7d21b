/*
 * Shows a read-only credits list loaded once at construction from a JSON file in the app assets.
 * The file is parsed with Gson into groups, each with a version label and a list of entries; every
 * group adds a title row followed by one row per entry, showing country and user name, to
 * containerView in file order.
 */
package com.bravidor.speedtestmaster.localization.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.localization.bean.ThankItem;
import com.bravidor.speedtestmaster.localization.bean.ThanksData;
import com.bravidor.speedtestmaster.utils.DensityUtil;

import java.util.List;

public class ThanksListView extends LinearLayout {

    /**
     * Asset file read by AppUtil.getAssetsJson; an empty result leaves the list blank.
     */
    private static final String fileName = "thanks_list.json";

    private LinearLayout containerView;

    private LayoutInflater layoutInflater;

    public ThanksListView(Context context) {
        super(context);
        initView(context);
    }

    public ThanksListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ThanksListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_thanks_list, this);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = findViewById(R.id.container);

        String json = AppUtil.getAssetsJson(getContext(), fileName);
        if (!TextUtils.isEmpty(json)) {
            // The TypeToken subclass keeps the generic List<ThanksData> type at runtime, which
            // Gson needs to build ThanksData elements instead of generic maps.
            List<ThanksData> list = new Gson().fromJson(json, new TypeToken<List<ThanksData>>(){}.getType());
            if (!CollectionUtils.isEmpty(list)) {
                for (ThanksData data : list) {
                    addThanksList(data.getVersion(), data.getList());
                }
            }
        }
    }

    private void addThanksList(String version, List<ThankItem> list) {
        // Inflated with a null root, so each row's layout params come from this code or from
        // addView defaults rather than its XML root.
        View titleView = layoutInflater.inflate(R.layout.layout_thanks_item_title, null);
        TextView titleTextView = titleView.findViewById(R.id.title);
        // The group's version string becomes the heading text.
        titleTextView.setText(version);
        containerView.addView(titleView);
        for (int i = 0; i < list.size(); i++) {
            View view = layoutInflater.inflate(R.layout.layout_thanks_item, null);
            // Only the first entry under a heading gets a 4dp top margin, separating the rows from
            // that heading.
            if (i == 0) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, DensityUtil.dip2px(getContext(), 4), 0, 0);
                view.setLayoutParams(layoutParams);
            }
            ThankItem item = list.get(i);
            TextView countryView = view.findViewById(R.id.country);
            TextView userNameView =  view.findViewById(R.id.user_name);
            countryView.setText(item.getCountry());
            userNameView.setText(item.getUserName());
            containerView.addView(view);
        }
    }
}
