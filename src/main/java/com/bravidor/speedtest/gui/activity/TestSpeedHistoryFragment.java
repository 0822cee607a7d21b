package com.bravidor.speedtest.gui.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.bravidor.speedtest.R;
import com.bravidor.speedtest.bean.RecordStore;

import java.util.List;

/**
 * Although named a fragment, this is an activity that lists saved speed-test records.
 */
public class TestSpeedHistoryFragment extends BaseActivity{

	Context context = null;
	
	HistoryAdapter  mHistoryAdapter = null;
	
	List  mRecords  = null;
	
	private  ListView mListView =null;

	private  void initView(){
		context =this;
		 mListView = this.findViewById(R.id.history_listview);
		 mRecords = RecordStore.loadRecords(context);
		 mHistoryAdapter = new HistoryAdapter(context,mRecords);
		 mListView.setAdapter(mHistoryAdapter);
		 this.findViewById(R.id.history_record_back_linearyout).setOnClickListener(new HistoryBackListener(this));
		 mListView.setOnItemClickListener(new HistoryItemClickListener(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_speed_history_layout);
		initView();
	}
	


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the records each time the screen returns to the front, then gives the list a new
		// adapter over them. context is set in initView, which runs in onCreate before this.
		mRecords = RecordStore.loadRecords(context);
		if(mHistoryAdapter!=null){
		    mHistoryAdapter = new HistoryAdapter(context,mRecords);
		    mListView.setAdapter(mHistoryAdapter);
		}
	}

}
