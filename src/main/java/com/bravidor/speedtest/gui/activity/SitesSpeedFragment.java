/*
 * Shows a list of sites to speed-test and lets the user add, delete, open and test them. The items
 * are STInfo objects in lists, taken from the app's top list or, when that is empty, from the
 * bundled "top10.json". onCreate must run first, because it creates lists and the executor.
 * onCreateView then builds the view and adapter once and reuses them afterwards. The click and
 * long-click handlers look up entries in lists by row position. start() resets item state, clicks
 * every view held in performMap, and hands the run to the adapter, switching the test button to
 * its "testing" label.
 */
package com.bravidor.speedtest.gui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravidor.speedtest.R;
import com.bravidor.speedtestmaster.core.TaskExecutor;
import com.bravidor.speedtest.gui.activity.App.TrackerName;
import com.bravidor.wifianalysis.OnSiteSpeedListener;
import com.bravidor.wifianalysis.RecommendApp;
import com.bravidor.wifianalysis.RecommendStateStore;
import com.bravidor.wifianalysis.STInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers mHandler, a SitesHandler that is given this fragment rather than
 * being an anonymous inner Handler.
 */
@SuppressLint("HandlerLeak")
public class SitesSpeedFragment extends Fragment {


	public static final String screenName="SitesSpeedFragment";
	/**
	 * Inflated once and kept across view re-creations, so the list, adapter and listeners survive
	 * when the fragment's view is rebuilt.
	 */
	private View mainView;  
	ListView  mListView = null;
	TextView  sitesTextView = null;
	
	TextView  sitesTestingTextView = null;
	SitesSpeedAdapter  adapter = null;
	private App app=null;
	/**
	 * Holds STInfo items, and rows are looked up by position. Set to an empty list in onCreate,
	 * then replaced in setAdapter by the app's list or the default one.
	 */
	List   lists = null;
	Map addSuccessMap = new HashMap();
	/**
	 * Maps Integer keys to TextViews, and start() calls performClick on every one of them.
	 */
	Map performMap = new HashMap();
	Map threadFlagMap = new HashMap();
	List runnableList = new ArrayList();
	TaskExecutor  threadPoolManager;
	private LinearLayout addLinerLayout;
	public static final int MAXNUMBER =5;// 最多显示的网站条目
	/**
	 * Counts the entries added through addItem and is checked against MAXNUMBER. It drops back to
	 * 0 only when lists is empty at the next add, not when an entry is deleted.
	 */
	int total =0;
	boolean isDelete=false;
	
	public static final int SPEEDFINISH=3;  ///测完速度
	public static final int SPEEDERROR=4;   ///出错
	public static final int LASTPOSITIN=5;
	
	
	/**
	 * Empties each collection on destroy. Every collection is null-checked, because lists is null
	 * until onCreate has run.
	 */
	private void clear(){
		
		if(addSuccessMap!=null){addSuccessMap.clear();}
		
		if(lists!=null){lists.clear();}
		
		if(performMap!=null){performMap.clear();}
		
		if(threadFlagMap!=null){threadFlagMap.clear();}
		
		if(runnableList!=null){runnableList.clear();}
		
	}
	
	private View.OnClickListener onclick = new View.OnClickListener(){

		@Override
		public void onClick(final View v) {
			    switch(v.getId()){
			          case R.id.addSpeedLinerLayout:{//增加一个
			        	  addItem();
			        	  break;
			          }
			          case R.id.sites_test_textview:{ // 测速
			        	  start();
			        	  break;
			          }
			    }
			
		}
		
	};
	
	/**
	 * Only one user-added entry is marked at a time. refreshList first clears userAdded and
	 * clicked on the existing items, then the new STInfo is added with userAdded set. For example,
	 * with total at 4 the add goes ahead and total becomes 5, and the next call shows the "max"
	 * toast.
	 */
	final void addItem(){
		  if(lists.size()<=0){total=0;}
		  // A visible "testing" label means a test is running, so adding is refused until it ends.
		  if(sitesTestingTextView!=null){
			  if(sitesTestingTextView.getVisibility()==View.VISIBLE){
				  ///正在测速
				  Toast.makeText(getActivity(), R.string.sites_speed_test_testing, Toast.LENGTH_SHORT).show();
				  return;
			  }
		  }
	      if(total<MAXNUMBER){
	    	    total++;
	    	    adapter.reset();
		    	refreshList();
		    	
		    	STInfo tempSTInfo = new STInfo();

			    	tempSTInfo.recommendApp = new RecommendApp();
		    		RecommendApp recommendApp = tempSTInfo.recommendApp;
		    		recommendApp.packageName=null;
		    		// The default URL is one of two search-site hosts, chosen by
		    		// RecommendStateStore.isChinese. packageName stays null, so onItemClick never
		    		// opens this entry.
		    		recommendApp.url=RecommendStateStore.isChinese(getActivity())?"www.baidu.com":"www.google.com";
		    		recommendApp.title = null;
		    		recommendApp.icon =null;
		    		tempSTInfo.userAdded = true; // 用户增加的机型
		    		tempSTInfo.installed=true;
		    		adapter.addItem(tempSTInfo);
	    }else{
	    	/// 超过最大限制数 提示
	    	Toast.makeText(getActivity(), R.string.sites_speed_test_maxedit, Toast.LENGTH_SHORT).show();
	    	
	    }
	}

	/**
	 * Any failure to start a viewer for the URI, such as a bad or unhandled URI, is caught and
	 * shown as a network-failure toast.
	 */
	final void down(String urlString){
		try{
			  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
		      startActivity(intent);
		}catch(Exception e){
			 Toast.makeText(getActivity(), getString(R.string.net_faild), Toast.LENGTH_LONG).show();
		}
		
	}
  
   private AdapterView.OnItemClickListener  onItemClick = new AdapterView.OnItemClickListener(){

	   @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
          // The 60dp footer added in setAdapter takes the position just after the last item. This
          // check makes a tap on it do nothing.
          if(position >= lists.size()){
	  	  	  return;
          }
          STInfo st =(STInfo)lists.get(position);
          RecommendApp  topInfoBean =st.recommendApp;
          String downLoadUri = null;
          
          // Only items with a package name that is not installed lead anywhere. Those open
          // recommendApp.url in an external viewer.
          if(topInfoBean.packageName==null||isInstall(topInfoBean.packageName)){
    	      return;
          }
          
          if(topInfoBean.url!=null){
        	  downLoadUri = topInfoBean.url;
          }
          down(downLoadUri);
          
	}
	   
   };
	/**
	 * getApplicationInfo throws NameNotFoundException for an unknown package, which is turned into
	 * false. GET_UNINSTALLED_PACKAGES also counts apps that were removed but still have their data
	 * kept.
	 */
	private boolean  isInstall(String packname){
		 boolean  installed =false;
	     try{
	        getActivity().getPackageManager().getApplicationInfo(packname,PackageManager.GET_UNINSTALLED_PACKAGES);
	        installed =true;
	      }catch(PackageManager.NameNotFoundException e){
	          installed =false;
	     }
		
	    return installed;
	}

    /**
     * Clears the userAdded and clicked flags in place. The remove and add at the same index keep
     * the list order unchanged. On an empty or null list it returns before calling
     * adapter.refresh().
     */
    private void refreshList(){
	    if(lists!=null&&lists.size()>0){
	    	for(int i =0;i<lists.size();i++){
			    	STInfo tempSTInfo = (STInfo)lists.get(i);
			    	tempSTInfo.userAdded = false;
			    	tempSTInfo.clicked =false ;
			    	lists.remove(i);
					lists.add(i,tempSTInfo);
		    }
	    }else{
	    	return;
	    }
		adapter.refresh();

    }
   
	/**
	 * Builds the list and adapter. It must run after app is set in onCreateView.
	 */
	private void setAdapter(){
	    if(lists!=null&&lists.size()>0){
	    	lists.clear();
	    }
	    lists = app.getTopInfoList();
	    if(lists==null||lists.size()<=0){
	    	lists = app.getDefaultTop10Info(getActivity(), "top10.json");
	    }
	    
	    if(lists != null && lists.size() > 0){
	    	
	    	for(int i = 0; i < lists.size(); i++){
	    		STInfo tempSTInfo = (STInfo)lists.get(i);
		    	// Each item's installed flag is recomputed from the device on every build, so an
		    	// app installed since the last load shows up as installed.
		    	tempSTInfo.installed = isInstall(tempSTInfo.recommendApp.packageName);
				lists.remove(i);
				lists.add(i, tempSTInfo);
	    	}
	    }
	    
	     adapter = new SitesSpeedAdapter(this,
	    		 getActivity(),this.sitesSpeedListener);

	     // A 60dp spacer footer is added before setAdapter. On older Android versions
	     // addFooterView must come before setAdapter.
	     View  footerView = new View(getActivity());
		 android.widget.AbsListView.LayoutParams param = new android.widget.AbsListView.LayoutParams(
				 android.widget.AbsListView.LayoutParams.MATCH_PARENT, RecommendStateStore.dip2px(getActivity(),60));
		 footerView.setLayoutParams(param);
		 if(this.isAdded())footerView.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_chara));
		 mListView.addFooterView(footerView);
		 mListView.setAdapter(adapter);
	     mListView.setOnItemClickListener(this.onItemClick);
	     mListView.setOnItemLongClickListener(onItemLongClick);
	}
	
	private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener(){

	    @Override
	    public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
	    	if(position>=lists.size()){
	    		return false;
	    	}
    		///弹出对话框
    		STInfo st= (STInfo)lists.get(position);
    		// A user-added item whose category equals App.activityName[0] gets no delete dialog.
    		// Returning false leaves the long-press unconsumed.
    		if(st.recommendApp.category.equals(App.activityName[0])&&st.userAdded){
    			return false;
    		}
    		
	     	showDelDialog(position);
    		return true;
	    }
    };
    

    final void showDelDialog(final int position){
       	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sites_speed_test_prompt);
		builder.setMessage(R.string.site_speed_test_delete_msg);
		// DeleteConfirmListener is given the row position, so it acts on the item at that index
		// when OK is pressed.
		builder.setPositiveButton(R.string.sites_speed_test_sure,new DeleteConfirmListener(this,position)).setNegativeButton(R.string.sites_speed_test_cancel, null);
		builder.create();
		builder.show();
        
    }
    /**
     * Does nothing when lists is empty. Otherwise it resets the display state, and when the button
     * reads "test again" it also zeroes speed and tested and rechecks installed for every item.
     */
    final void start(){
    		com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "Stat_2_7_0_sitestest");
    	 
    		App.setGaEvent(getActivity(), TrackerName.APP_TRACKER, screenName, "Stat_2_8_0_\u6d4b\u7f51\u7ad9_\u6d4b\u901f_\u5f00\u59cb", null);
        	if(lists!=null&&lists.size()>0){
	    		refreshList();  // 修改显示
	    		 
	    		 if(lists.size()>0){
	    		     if(sitesTextView.getText().toString().equalsIgnoreCase(getString(R.string.sites_speed_test_testagain))){
		    		 /// 清楚点击状态
		    			 threadFlagMap.clear();
		    			 for(int i=0;i<lists.size();i++){
		    				 STInfo st = (STInfo)lists.get(i);
		    				 st.clicked=false;
		    				 st.installed = isInstall(st.recommendApp.packageName);
							 st.userAdded=false;
							 st.speed=0;
							 st.tested=false;
				    		 lists.remove(i);
				    		 lists.add(i,st);
		    			 }
		    			 adapter.reset();
	    		      }
	    		 }
	    		/// 点击测速执行的操作
	    		for(Iterator it = performMap.entrySet().iterator(); it.hasNext();){
		        	Map.Entry entry = (Map.Entry)it.next();
		        	int key = (Integer)entry.getKey();
		        	TextView  testView = (TextView)performMap.get(key);
		        	if(testView!=null){
		        		try{
		        			testView.performClick(); 
		        		    SystemClock.sleep(50);
		        		}catch(Throwable e){
		        			
		        		}
		        	}
				}
		    	// The adapter is told to start only after all the view clicks. Then the test
		    	// button is hidden and the "testing" label is shown, which blocks addItem.
		    	adapter.startTest();
		    	sitesTextView.setVisibility(View.GONE);
		    	sitesTestingTextView.setVisibility(View.VISIBLE);
        	}
    	
    }
    
    private OnSiteSpeedListener  sitesSpeedListener = new SitesSpeedListener(this);
	@Override
	public View onCreateView(LayoutInflater inflater,
			@androidx.annotation.Nullable ViewGroup container,
			@androidx.annotation.Nullable Bundle savedInstanceState) {
		
		if(mainView==null){
			mainView = inflater.inflate(R.layout.sites_speed_list, container,false);		    
			mListView = mainView.findViewById(R.id.sites_listView1);
			sitesTextView = mainView.findViewById(R.id.sites_test_textview);
			sitesTestingTextView = mainView.findViewById(R.id.sites_testing_textview);
			addLinerLayout = mainView.findViewById(R.id.addSpeedLinerLayout);
			app = (App)getActivity().getApplicationContext();
			setAdapter();
			addLinerLayout.setOnClickListener(onclick);
			sitesTextView.setOnClickListener(onclick);
		}
		 // A view can have only one parent, so the cached view is detached from its old container
		 // before it is returned for reuse.
		 ViewGroup parent = (ViewGroup) mainView.getParent();  
	        if (parent != null) {  
	        	 parent.removeView(mainView); 
	        }  
		return mainView;
	}
	
	 
	@Override
	public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before onCreateView. lists is also made non-null here, so the handlers and
		// setAdapter never see it as null.
		threadPoolManager = TaskExecutor.getInstance();
		lists = new ArrayList();
		App.setAppViewGaEvent(getActivity(), TrackerName.APP_TRACKER, this.screenName);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		clear();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	 
	Handler  mHandler =  new SitesHandler(this) ;


	
}
