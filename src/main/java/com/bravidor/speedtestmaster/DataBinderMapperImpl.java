/*
 * Routes data-binding lookups for nine layouts. getLayoutId turns a view tag such as
 * "layout/premium_0" into its layout id, and getDataBinder turns that id plus the root view into a
 * binding instance. convertBrIdToString maps a variable id back to its name through BR_NAMES. The
 * static LAYOUT_BY_TAG table is filled once at class load and only read afterwards.
 */
package com.bravidor.speedtestmaster;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bravidor.speedtestmaster.databinding.OnboardingBindingImpl;
import com.bravidor.speedtestmaster.databinding.PremiumBadgeBindingImpl;
import com.bravidor.speedtestmaster.databinding.PremiumBindingImpl;
import com.bravidor.speedtestmaster.databinding.PremiumSkuItemBinding;
import com.bravidor.speedtestmaster.databinding.PremiumSkuListBindingImpl;
import com.bravidor.speedtestmaster.databinding.SpeedResultBindingImpl;
import com.bravidor.speedtestmaster.databinding.TrafficMonitorBindingImpl;
import com.bravidor.speedtestmaster.databinding.TrafficMonitorHeaderBindingImpl;
import com.bravidor.speedtestmaster.databinding.TrafficMonitorSummaryBindingImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the app's data-binding layouts to their binding classes (normally generated from them).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Indexed by BR id. For example, BR.skuDetails is 3, so BR_NAMES[3] is "skuDetails";
     * reordering either this array or the BR constants breaks the match.
     */
    private static final String[] BR_NAMES = {"_all", "position", "selected", "skuDetails", "viewModel"};
    private static final Map<String, Integer> LAYOUT_BY_TAG = new HashMap<>();

    static {
        // Keys are "layout/<name>_0" tags. Every layout listed here also needs a branch in
        // getDataBinder, or its tag resolves to an id that yields no binding.
        LAYOUT_BY_TAG.put("layout/premium_0", R.layout.premium);
        LAYOUT_BY_TAG.put("layout/layout_premium_top_0", R.layout.layout_premium_top);
        LAYOUT_BY_TAG.put("layout/layout_premium_skus_0", R.layout.layout_premium_skus);
        LAYOUT_BY_TAG.put("layout/layout_item_sku_0", R.layout.layout_item_sku);
        LAYOUT_BY_TAG.put("layout/traffic_monitor_0", R.layout.traffic_monitor);
        LAYOUT_BY_TAG.put("layout/fragment_traffic_0", R.layout.fragment_traffic);
        LAYOUT_BY_TAG.put("layout/layout_app_traffic_header_0", R.layout.layout_app_traffic_header);
        LAYOUT_BY_TAG.put("layout/speed_result_0", R.layout.speed_result);
        LAYOUT_BY_TAG.put("layout/onboarding_0", R.layout.onboarding);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.premium) {
            return new PremiumBindingImpl(component, view);
        } else if (layoutId == R.layout.layout_premium_top) {
            return new PremiumBadgeBindingImpl(component, view);
        } else if (layoutId == R.layout.layout_premium_skus) {
            return new PremiumSkuListBindingImpl(component, view);
        } else if (layoutId == R.layout.layout_item_sku) {
            // This layout binds through PremiumSkuItemBinding itself rather than an Impl class.
            return new PremiumSkuItemBinding(component, view);
        } else if (layoutId == R.layout.traffic_monitor) {
            return new TrafficMonitorBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_traffic) {
            return new TrafficMonitorSummaryBindingImpl(component, view);
        } else if (layoutId == R.layout.layout_app_traffic_header) {
            return new TrafficMonitorHeaderBindingImpl(component, view);
        } else if (layoutId == R.layout.speed_result) {
            return new SpeedResultBindingImpl(component, view);
        } else if (layoutId == R.layout.onboarding) {
            return new OnboardingBindingImpl(component, view);
        }
        // A layout id outside the chain gives null, meaning this mapper has no binding for it.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Views passed as an array are not supported; every call returns null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag and an unknown tag both yield 0, which is never a valid resource id; for
        // example, "layout/premium_1" is not in the table and gives 0.
        Integer layoutId = tag == null ? null : LAYOUT_BY_TAG.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Out-of-range ids such as -1 or 5 give null instead of throwing.
        return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
    }
}
