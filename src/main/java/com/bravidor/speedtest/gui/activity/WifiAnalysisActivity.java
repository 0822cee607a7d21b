/*
 * Shows two Wi-Fi pages, a channel chart and a hot-point view, in a ViewPager under a title that
 * names the current page. initView builds both views, installs an adapter and a page-change
 * listener built with this activity, and activates page 0. selectView sets the title and makes
 * exactly one view active. onPause and onDestroy switch both views off, and onResume switches back
 * on the page the pager currently shows.
 */
package com.bravidor.speedtest.gui.activity;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravidor.speedtest.R;
import com.bravidor.wifianalysis.ChannelChartView;
import com.bravidor.wifianalysis.HotPointView;
import com.bravidor.wifianalysis.MenuDialog;
import com.bravidor.wifianalysis.SelectionInterface;

 public class WifiAnalysisActivity extends BaseActivity
{
	private ViewPager.OnPageChangeListener onChangeListener = new PageChangeListener(this);
	private android.view.View.OnClickListener onClick = new ClickListener(this);
	SelectionInterface selInterface = new SelectionListener(this);

	private TextView titleName;

	private ChannelChartView channelChartView;

	private HotPointView hotPointView;

	 /**
	  * Holds the views in page order, index 0 the channel chart and 1 the hot-point view, matching
	  * the cases in selectView.
	  */
	 View[] views;

	private LinearLayout imgViewLook;

	MenuDialog menuDialog;

	ViewPager mainViewPager;

	RelativeLayout titleViewLayout;

	private void initView()
	{
		titleName = ((TextView)findViewById(R.id.wifiAnalysisTitleName));
		channelChartView = new ChannelChartView(getBaseContext());
		hotPointView = new HotPointView(this);
		views = new View[] { channelChartView, hotPointView };
		mainViewPager = ((ViewPager)findViewById(R.id.wifianalysisViewPager));
		mainViewPager.setAdapter(new PagerAdapter(this));
		mainViewPager.setOnPageChangeListener(onChangeListener);
		// Runs before the title layout and icon are looked up; it needs only titleName and the two
		// views, which are already set.
		selectView(0);
		titleViewLayout = ((RelativeLayout)findViewById(R.id.rLTitleView));
		imgViewLook = ((LinearLayout)findViewById(R.id.icon_layout));
		imgViewLook.setOnClickListener(onClick);
	}

	final void selectView(int index)
	{
		// Any index other than 0 or 1 matches no case, so the title and both views stay as they
		// were.
		if (index <= views.length)
		{
			switch (index)
			{
				case 0:
					titleName.setText(getString(R.string.wifi_channel));
					channelChartView.setActive(true);
					hotPointView.setActive(false);
					break;
				case 1:
					titleName.setText(getString(R.string.wifi_hot_point));
					channelChartView.setActive(false);
					hotPointView.setActive(true);
					break;

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_analysis_layout);
		initView();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (channelChartView != null)
			channelChartView.setActive(false);
		if (hotPointView != null)
			hotPointView.setActive(false);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Both views are switched off whatever page was showing; onResume turns back on only the
		// current one.
		if (channelChartView != null)
			channelChartView.setActive(false);
		if (hotPointView != null)
			hotPointView.setActive(false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// mainViewPager is set by now, because onCreate runs initView before the activity resumes.
		selectView(mainViewPager.getCurrentItem());
	}
}
