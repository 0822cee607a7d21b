/*
 * Shows one saved speed-test Record, passed as the "record" Parcelable in the starting intent.
 * onCreate drops the title bar, sets the layout and calls initView, which wires up the back button
 * and fills in the date, speeds, latency, location, network type and rank using the shared
 * formatters.
 */
package com.bravidor.speedtest.gui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.bravidor.speedtest.R;
import com.bravidor.speedtest.bean.Record;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.utils.LogUtil;

public class TestSpeedHistoryDetailActivity extends BaseActivity {

	private TextView mNetTypeText;
	private TextView mDateText;
	private TextView mLatencyText;
	private TextView mDownloadSpeedText;
	private TextView mUploadSpeedText;
	private TextView mLocationText;
	private TextView mRankText;
	
	Record mRecord;
	
	private  void initView(){
		mNetTypeText = this.findViewById(R.id.history_detail_nettype);
	     
		mDateText = this.findViewById(R.id.history_detail_date);
		mLatencyText = this.findViewById(R.id.history_detail_lateny);
		mUploadSpeedText = this.findViewById(R.id.history_detail_upload_speed);
		mDownloadSpeedText = this.findViewById(R.id.history_detail_download_speed);
		mLocationText = this.findViewById(R.id.history_detail_location);
		mRankText = this.findViewById(R.id.history_detail_rank);
		
		findViewById(R.id.history_detail_back).setOnClickListener(new HistoryDetailBackListener(this));
		

		// getExtras() must be non-null, so the activity has to be started with extras. If there is
		// no "record" entry, the fields are simply left empty.
		mRecord = getIntent().getExtras().getParcelable("record");
		
	    if(mRecord!=null){
	    	LogUtil.d("TestSpeedHistoryDetailActivity", "history info:");
	    	LogUtil.d("TestSpeedHistoryDetailActivity", " "+mRecord);
			mDateText.setText(ServiceLocator.getInstance().getDateFormatter().formatDate(mRecord.getTime2().getTime()));
			mUploadSpeedText.setText( ServiceLocator.getFormatters().getSpeedFormatter().formatSpeed(mRecord.getUploadSpeed()));
			mDownloadSpeedText.setText(ServiceLocator.getFormatters().getSpeedFormatter().formatSpeed(mRecord.getDownloadSpeed()));
			// The latency is printed as a float followed by "ms", so a latency of 35 shows as
			// "35.0ms".
			mLatencyText.setText((mRecord.getLatency().floatValue())+"ms");
			String address = mRecord.getAddress();
			// A blank but non-null address, such as "  ", is replaced by the "location unknown"
			// label. A null address is passed to setText as it is.
			if(address!=null&&TextUtils.isEmpty(address.trim())){
				address=this.getResources().getString(R.string.speed_address_location_unknow);
			}
			mLocationText.setText(address);
			String wifiLabel = this.getResources().getString(R.string.net_wifi);
			  
		    String mobileLabel= this.getResources().getString(R.string.net_movile);
		       
		    // Anything other than Constant.NET_MOBILE is labelled as Wi-Fi.
		    String netTypeString = mRecord.getNetType()!=Constant.NET_MOBILE?wifiLabel:mobileLabel;
		    mNetTypeText.setText(netTypeString);
		    
		    String rankString = this.getResources().getString(R.string.history_record_rank, mRecord.getRank());
		    mRankText.setText(rankString);
	    }
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.test_speed_history_detail_layout);
		initView();
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
