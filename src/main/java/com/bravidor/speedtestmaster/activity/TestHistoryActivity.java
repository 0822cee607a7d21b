/*
 * Shows saved speed-test records in a multi-select list and lets the user filter them by net type,
 * network name and date range. onCreate builds the views, sets both range calendars to now and
 * starts an asynchronous query of the record content URI, newest first, through a query handler
 * that receives this activity. The filter dialog reads and writes the spinner indexes and
 * calendars held here, and getQueryWhereStr and getQueryStrArray turn the same optional filters
 * into a selection and its arguments. showAverageLayoutAndCalcData summarises mRecords into the
 * average panel, using the unit setting for speeds and the language setting for dates.
 */
package com.bravidor.speedtestmaster.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.core.Constant;
import com.bravidor.speedtestmaster.db.DbProvider;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.history.HistoryAdapter;
import com.bravidor.speedtestmaster.setting.language.LanguageStateFactory;
import com.bravidor.speedtestmaster.setting.SettingContext;
import com.bravidor.speedtestmaster.setting.unit.UnitState;
import com.bravidor.speedtestmaster.setting.unit.UnitStateFactory;
import com.bravidor.speedtestmaster.swipe2finish.SwipeBackActivity;
import com.bravidor.speedtestmaster.utils.FormatterFactory;
import com.bravidor.speedtestmaster.utils.dateformatter.DateFormatter;
import com.bravidor.speedtestmaster.utils.SpeedFormatter;
import com.bravidor.speedtestmaster.utils.TextColorUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TestHistoryActivity
  extends SwipeBackActivity
  implements View.OnClickListener
{
  /**
   * Token passed to the initial startQuery call.
   */
  private static final int QUERY_DB_TOKEN = 0;
  /**
   * Views of the average panel, looked up once in initView and filled by
   * showAverageLayoutAndCalcData.
   */
  private TextView averageDownloadTextView;
  private TextView averageFromDateTextView;
  LinearLayout averageLayout;
  private TextView averagePingTextView;
  TextView averageTitleTextView;
  private TextView averageToDateTextView;
  private TextView averageTypeTextView;
  private TextView averageUploadTextView;
  Context context;
  /**
   * Upper bound of the date range, set to now in onCreate; its millisecond time is the last query
   * argument.
   */
  Calendar currCalendar;
  /**
   * Lower bound of the date range, also set to now in onCreate; its millisecond time is the first
   * time argument.
   */
  Calendar earliestCalendar;
  Date earliestDate;
  ListView historyListView;
  HistoryAdapter mHistoryAdapter;
  /**
   * Records that the filter name list, the same-type check and the averages are computed from;
   * each of those methods reads it without a null check except isAllowShowAverageLayout.
   */
  List<Record> mRecords;
  HistoryQueryHandler queryHandler;
  /**
   * Names offered by the network-name spinner, built lazily by fillNetworkNameList and kept for
   * later dialogs.
   */
  private List<String> netNameList = new ArrayList();
  String orderBy = "TIME DESC";
  /**
   * Spinner positions restored each time the filter dialog opens, so the dialog reopens with the
   * last choice.
   */
  int typeSpinnerSelectedItem = 0;
  int netNameSpinnerSelectedItem = 0;
  
  /**
   * Runs once from onCreate, so the speed unit labels reflect the setting at creation and are not
   * refreshed while the activity lives.
   */
  private void initView()
  {
    historyListView = ((ListView)findViewById(R.id.historyListView));
    // The empty view is added over the whole content and the ListView shows it only while its
    // adapter has no items.
    View emptyView = getLayoutInflater().inflate(R.layout.history_empty_view, null);
    addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    historyListView.setEmptyView(emptyView);
    // The Kbps unit labels speeds in KB/s; any other unit uses Mbps.
    if (UnitStateFactory.getUnitState(context).getState() == UnitState.UNIT_STATE_KBPS)
    {
      ((TextView)findViewById(R.id.averageDownloadUnit)).setText("KB/s");
      ((TextView)findViewById(R.id.averageUploadUnit)).setText("KB/s");
    }
    else
    {
      ((TextView)findViewById(R.id.averageDownloadUnit)).setText("Mbps");
      ((TextView)findViewById(R.id.averageUploadUnit)).setText("Mbps");
    }
    averageLayout = ((LinearLayout)findViewById(R.id.averageLayout));
    averageTitleTextView = ((TextView)findViewById(R.id.averageTitle));
    averageTypeTextView = ((TextView)findViewById(R.id.averageType));
    averageFromDateTextView = ((TextView)findViewById(R.id.fromDate));
    averageToDateTextView = ((TextView)findViewById(R.id.toDate));
    averageDownloadTextView = ((TextView)findViewById(R.id.averageDownload));
    averageUploadTextView = ((TextView)findViewById(R.id.averageUpload));
    averagePingTextView = ((TextView)findViewById(R.id.averagePing));
  }
  
  /**
   * Adapter index i is checked at list position i + 1, so with 3 adapter items positions 3, 2 and
   * 1 are tested; any unchecked one gives false, and an empty adapter gives true.
   */
  final boolean isAllItemChecked()
  {
    for (int i = mHistoryAdapter.getCount() - 1; i >= 0; i--) {
      if (!historyListView.isItemChecked(i + 1)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Called from onResume, so the listeners are set again on every resume.
   */
  private void setupListView()
  {
    // Long-press starts multi-select through the listener below.
    historyListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
    historyListView.setMultiChoiceModeListener(new HistoryMultiChoiceListener(this));
    historyListView.setOnItemClickListener(new HistoryItemClickListener(this));
  }
  
  private void showFilterDialog()
  {
    // A new dialog and new spinner adapters are built on each call; only the selected positions,
    // the name list and the calendars carry over.
    View dialogView = getLayoutInflater().inflate(R.layout.dialog_history_filter, null);
    AlertDialog filterDialog = new AlertDialog.Builder(this).setView(dialogView).create();
    AppCompatSpinner typeSpinner = dialogView.findViewById(R.id.filterTypeSpinner);
    ArrayAdapter typeAdapter = ArrayAdapter.createFromResource(this, R.array.history_filter_net_types, android.R.layout.simple_spinner_dropdown_item);
    typeSpinner.setAdapter(typeAdapter);
    typeSpinner.setSelection(typeSpinnerSelectedItem, true);
    AppCompatSpinner nameSpinner = dialogView.findViewById(R.id.filterNameSpinner);
    // The name list is filled only the first time, from whatever mRecords holds at that moment.
    if (netNameList.size() == 0) {
      fillNetworkNameList();
    }
    nameSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, netNameList));
    nameSpinner.setSelection(netNameSpinnerSelectedItem, true);
    TextView fromDateText = dialogView.findViewById(R.id.fromDate);
    TextView toDateText = dialogView.findViewById(R.id.toDate);
    // The same formatter instance is handed to the date and reset listeners, so every date text in
    // the dialog uses the yyyy/MM/dd pattern.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    fromDateText.setText(dateFormat.format(earliestCalendar.getTime()));
    toDateText.setText(dateFormat.format(currCalendar.getTime()));
    fromDateText.setOnClickListener(new FromDateClickListener(this, fromDateText, dateFormat));
    toDateText.setOnClickListener(new ToDateClickListener(this, toDateText, dateFormat));
    TextView confirmText = dialogView.findViewById(R.id.filterConfirm);
    TextView resetText = dialogView.findViewById(R.id.filterReset);
    TextColorUtil.setTextColorSelector(confirmText, getResources().getColor(android.R.color.black), getResources().getColor(R.color.dialog_ok));
    TextColorUtil.setTextColorSelector(resetText, getResources().getColor(android.R.color.black), getResources().getColor(R.color.dialog_ok));
    // Confirm and reset listeners get the views they need directly, since they are separate
    // classes from this dialog method.
    confirmText.setOnClickListener(new FilterConfirmListener(this, typeSpinner, nameSpinner, filterDialog));
    resetText.setOnClickListener(new FilterResetListener(this, fromDateText, dateFormat, toDateText, typeSpinner, nameSpinner));
    filterDialog.show();
  }
  
  /**
   * Produces the spinner entries: the "all" label first, then each distinct net type name in the
   * order it first appears in mRecords.
   */
  final void fillNetworkNameList()
  {
    String allLabel = getString(R.string.history_filter_all);
    // The label is added unless it is already first, so refilling a list that starts with it does
    // not duplicate it.
    if (netNameList.indexOf(allLabel) != 0) {
      netNameList.add(allLabel);
    }
    Iterator recordIterator = mRecords.iterator();
    while (recordIterator.hasNext())
    {
      String netTypeName = ((Record)recordIterator.next()).getNetTypeName();
      // indexOf == -1 keeps each name once; records A, B, A give "all", A, B.
      if (netNameList.indexOf(netTypeName) == -1) {
        netNameList.add(netTypeName);
      }
    }
  }
  
  // Selection for the optional net type and network name filters plus the time range
  final String getQueryWhereStr(String netType, String networkName)
  {
    String selection = "TIME >= ?  and TIME <= ? ";
    if ((!TextUtils.isEmpty(netType)) && (!TextUtils.isEmpty(networkName))) {
      selection = "NET_TYPE = ?  and NETWORK_NAME = ?  and TIME >= ?  and TIME <= ? ";
    } else if ((TextUtils.isEmpty(netType)) && (!TextUtils.isEmpty(networkName))) {
      selection = "NETWORK_NAME = ?  and TIME >= ?  and TIME <= ? ";
    } else if ((!TextUtils.isEmpty(netType)) && (TextUtils.isEmpty(networkName))) {
      selection = "NET_TYPE = ?  and TIME >= ?  and TIME <= ? ";
    }
    return selection;
  }
  
  /**
   * Returns the values for getQueryWhereStr's placeholders in the same order, with the range
   * bounds as epoch milliseconds written as decimal strings; with both filters empty only the two
   * time values remain.
   */
  final String[] getQueryStrArray(String netType, String networkName)
  {
    if ((!TextUtils.isEmpty(netType)) && (!TextUtils.isEmpty(networkName))) {
      return new String[] { netType, networkName, "" + earliestCalendar.getTime().getTime(), "" + currCalendar.getTime().getTime() };
    }
    if ((TextUtils.isEmpty(netType)) && (!TextUtils.isEmpty(networkName))) {
      return new String[] { networkName, "" + earliestCalendar.getTime().getTime(), "" + currCalendar.getTime().getTime() };
    }
    if ((!TextUtils.isEmpty(netType)) && (TextUtils.isEmpty(networkName))) {
      return new String[] { netType, "" + earliestCalendar.getTime().getTime(), "" + currCalendar.getTime().getTime() };
    }
    return new String[] { "" + earliestCalendar.getTime().getTime(), "" + currCalendar.getTime().getTime() };
  }
  
  /**
   * True only for two or more records that all share the first record's net type; null, empty and
   * single-record lists give false.
   */
  final boolean isAllowShowAverageLayout()
  {
    if ((mRecords != null) && (mRecords.size() > 1))
    {
      short firstNetType = mRecords.get(0).getNetType().shortValue();
      Iterator recordIterator = mRecords.iterator();
      while (recordIterator.hasNext()) {
        if (((Record)recordIterator.next()).getNetType().shortValue() != firstNetType) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
  
  /**
   * Requires a non-empty mRecords, since it reads element 0 and divides by the size.
   */
  final void showAverageLayoutAndCalcData()
  {
    float downloadSum = 0.0F;
    SpeedFormatter speedFormatter = FormatterFactory.getInstance().createFormatterForSettings(context);
    averageTitleTextView.setVisibility(View.VISIBLE);
    averageLayout.setVisibility(View.VISIBLE);
    boolean sameNetworkName = true;
    float uploadSum = 0.0F;
    long latencySum = 0L;
    String netTypeName = mRecords.get(0).getNetTypeName();
    Drawable typeIcon;
    // The icon follows the first record's net type: the mobile icon for Constant.NET_MOBILE, the
    // wifi icon for any other value.
    if (mRecords.get(0).getNetType().shortValue() == Constant.NET_MOBILE) {
      typeIcon = getResources().getDrawable(R.mipmap.his_mobile);
    } else {
      typeIcon = getResources().getDrawable(R.mipmap.his_wifi);
    }
    // setCompoundDrawables draws nothing without bounds, so the icon is sized to its minimum width
    // and height first.
    typeIcon.setBounds(0, 0, typeIcon.getMinimumWidth(), typeIcon.getMinimumHeight());
    averageTypeTextView.setCompoundDrawables(null, typeIcon, null, null);
    Iterator recordIterator = mRecords.iterator();
    while (recordIterator.hasNext())
    {
      Record record = (Record)recordIterator.next();
      downloadSum += record.getDownloadSpeed();
      uploadSum += record.getUploadSpeed();
      latencySum += record.getLatency().intValue();
      // Names are compared against the first record; one differing name switches the label to the
      // "all" string.
      if (!record.getNetTypeName().equals(netTypeName)) {
        sameNetworkName = false;
      }
    }
    if (sameNetworkName) {
      averageTypeTextView.setText(netTypeName);
    } else {
      averageTypeTextView.setText(getString(R.string.history_filter_all));
    }
    // The cast truncates the float sum before the integer division, so sums of 10.7 over 3 records
    // give 10 / 3 = 3.
    averageDownloadTextView.setText(speedFormatter.formatSpeed((int)downloadSum / mRecords.size()));
    averageUploadTextView.setText(speedFormatter.formatSpeed((int)uploadSum / mRecords.size()));
    // Latency is an integer average, so 95 over 2 records shows 47.
    averagePingTextView.setText("" + latencySum / mRecords.size());
    DateFormatter dateFormatter = LanguageStateFactory.getLanguageState(context).getDateFormatter();
    averageFromDateTextView.setText(dateFormatter.formatDate(earliestCalendar.getTime().getTime()));
    averageToDateTextView.setText(dateFormatter.formatDate(currCalendar.getTime().getTime()));
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    // Sets the slide-out animation after the back press finishes the activity; the home item below
    // uses the same pair.
    overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
  }
  
  @Override
  public void onClick(View view)
  {
    view.getId();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    context = this;
    setContentView(R.layout.activity_test_history);
    setTitle(getResources().getString(R.string.history_title));
    initView();
    currCalendar = Calendar.getInstance();
    earliestCalendar = Calendar.getInstance();
    currCalendar.setTime(new Date());
    earliestCalendar.setTime(new Date());
    earliestDate = new Date();
    queryHandler = new HistoryQueryHandler(this, getApplicationContext().getContentResolver());
    queryHandler.startQuery(QUERY_DB_TOKEN, null, DbProvider.CONTENT_URI_RECORD, null, null, null, orderBy);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.history_filter_menu, menu);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    default: 
      return super.onOptionsItemSelected(item);
    // Logs an analytics event before opening the filter dialog.
    case R.id.menu_filter: 
      MobclickAgent.onEvent(context, "Stat_3_4_0_history_filter_clicked");
      showFilterDialog();
      return true;
    case android.R.id.home: 
      finish();
      overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
      return true;
    }
  }
  
  @Override
  protected void onPause()
  {
    // Both analytics agents are paused here and resumed in onResume, keeping their session calls
    // paired.
    super.onPause();
    MobclickAgent.onPause(this);
    TCAgent.onPause(this);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this);
    TCAgent.onResume(this);
    setupListView();
  }
}
