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
import com.bravidor.speedtestmaster.db.DbProvider;
import com.bravidor.speedtestmaster.db.Record;
import com.bravidor.speedtestmaster.history.HistoryAdapter;
import com.bravidor.speedtestmaster.setting.language.LanguageStateFactory;
import com.bravidor.speedtestmaster.setting.SettingContext;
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

/**
 * Lists past test records and can filter them by net type, network name and date range. It also
 * shows averages over the current records.
 */
public class TestHistoryActivity
  extends SwipeBackActivity
  implements View.OnClickListener
{
  /**
   * Token passed to the initial startQuery call; onCreate passes the literal 0, which equals this
   * value.
   */
  private static final int QUERY_DB_TOKEN = 0;
  private TextView averageDownloadTextView;
  private TextView averageFromDateTextView;
  LinearLayout averageLayout;
  private TextView averagePingTextView;
  TextView averageTitleTextView;
  private TextView averageToDateTextView;
  private TextView averageTypeTextView;
  private TextView averageUploadTextView;
  Context context;
  Calendar currCalendar;
  Calendar earliestCalendar;
  Date earliestDate;
  ListView historyListView;
  HistoryAdapter mHistoryAdapter;
  List<Record> mRecords;
  HistoryQueryHandler queryHandler;
  private List<String> netNameList = new ArrayList();
  /**
   * Newest records first; used as the sort order of the initial query.
   */
  String orderBy = "TIME DESC";
  /**
   * Spinner positions kept so the filter dialog reopens with the previous choice.
   */
  int typeSpinnerSelectedItem = 0;
  int netNameSpinnerSelectedItem = 0;
  
  private void initView()
  {
    // The empty view is added full-screen as extra content, so the list shows it only when it has
    // no items.
    historyListView = ((ListView)findViewById(R.id.historyListView));
    View localView = getLayoutInflater().inflate(R.layout.history_empty_view, null);
    addContentView(localView, new ViewGroup.LayoutParams(-1, -1));
    historyListView.setEmptyView(localView);
    // Unit type 1 labels speeds in KB/s; any other type uses Mbps.
    if (UnitStateFactory.getUnitState(context).getState() == 1)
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
   * List positions run one ahead of adapter indexes. Item i is read at position i + 1. An empty
   * adapter counts as all checked.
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
  
  private void setupListView()
  {
    // Mode 3 is CHOICE_MODE_MULTIPLE_MODAL, so long-press starts multi-select through the listener
    // below.
    historyListView.setChoiceMode(3);
    historyListView.setMultiChoiceModeListener(new HistoryMultiChoiceListener(this));
    historyListView.setOnItemClickListener(new HistoryItemClickListener(this));
  }
  
  private void showFilterDialog()
  {
    View localView = getLayoutInflater().inflate(R.layout.dialog_history_filter, null);
    AlertDialog localAlertDialog = new AlertDialog.Builder(this).setView(localView).create();
    AppCompatSpinner localAppCompatSpinner1 = (AppCompatSpinner)localView.findViewById(R.id.filterTypeSpinner);
    ArrayAdapter localArrayAdapter = ArrayAdapter.createFromResource(this, R.array.history_filter_net_types, android.R.layout.simple_spinner_dropdown_item);
    localAppCompatSpinner1.setAdapter(localArrayAdapter);
    localAppCompatSpinner1.setSelection(typeSpinnerSelectedItem, true);
    AppCompatSpinner localAppCompatSpinner2 = (AppCompatSpinner)localView.findViewById(R.id.filterNameSpinner);
    // Network names are gathered once, from the records loaded at that moment. Later dialogs reuse
    // the same list.
    if (netNameList.size() == 0) {
      fillNetworkNameList();
    }
    localAppCompatSpinner2.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, netNameList));
    localAppCompatSpinner2.setSelection(netNameSpinnerSelectedItem, true);
    TextView localTextView1 = (TextView)localView.findViewById(R.id.fromDate);
    TextView localTextView2 = (TextView)localView.findViewById(R.id.toDate);
    // Dates are shown as yyyy/MM/dd in the default locale. The date listeners get this same
    // formatter.
    SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    // The dialog starts from the current range fields, not from the records.
    localTextView1.setText(localSimpleDateFormat.format(earliestCalendar.getTime()));
    localTextView2.setText(localSimpleDateFormat.format(currCalendar.getTime()));
    localTextView1.setOnClickListener(new FromDateClickListener(this, localTextView1, localSimpleDateFormat));
    localTextView2.setOnClickListener(new ToDateClickListener(this, localTextView2, localSimpleDateFormat));
    TextView localTextView3 = (TextView)localView.findViewById(R.id.filterConfirm);
    TextView localTextView4 = (TextView)localView.findViewById(R.id.filterReset);
    TextColorUtil.setTextColorSelector(localTextView3, getResources().getColor(android.R.color.black), getResources().getColor(R.color.dialog_ok));
    TextColorUtil.setTextColorSelector(localTextView4, getResources().getColor(android.R.color.black), getResources().getColor(R.color.dialog_ok));
    localTextView3.setOnClickListener(new FilterConfirmListener(this, localAppCompatSpinner1, localAppCompatSpinner2, localAlertDialog));
    localTextView4.setOnClickListener(new FilterResetListener(this, localTextView1, localSimpleDateFormat, localTextView2, localAppCompatSpinner1, localAppCompatSpinner2));
    localAlertDialog.show();
  }
  
  /**
   * The first entry is the string resource, and the spinner treats it as its first choice. Each
   * distinct network name then follows once, in record order. Expects mRecords to be loaded.
   */
  final void fillNetworkNameList()
  {
    String str1 = getString(R.string.history_filter_all);
    if (netNameList.indexOf(str1) != 0) {
      netNameList.add(str1);
    }
    Iterator localIterator = mRecords.iterator();
    while (localIterator.hasNext())
    {
      String str2 = ((Record)localIterator.next()).getNetTypeName();
      if (netNameList.indexOf(str2) == -1) {
        netNameList.add(str2);
      }
    }
  }
  
  // Selection for the optional net type and network name filters plus the time range
  final String getQueryWhereStr(String paramString1, String paramString2)
  {
    // Time bounds are always last. Any filter placeholders come before them in the order
    // getQueryStrArray fills them.
    String str = "TIME >= ?  and TIME <= ? ";
    if ((!TextUtils.isEmpty(paramString1)) && (!TextUtils.isEmpty(paramString2))) {
      str = "NET_TYPE = ?  and NETWORK_NAME = ?  and TIME >= ?  and TIME <= ? ";
    } else if ((TextUtils.isEmpty(paramString1)) && (!TextUtils.isEmpty(paramString2))) {
      str = "NETWORK_NAME = ?  and TIME >= ?  and TIME <= ? ";
    } else if ((!TextUtils.isEmpty(paramString1)) && (TextUtils.isEmpty(paramString2))) {
      str = "NET_TYPE = ?  and TIME >= ?  and TIME <= ? ";
    }
    return str;
  }
  
  /**
   * Argument order must match getQueryWhereStr for the same inputs. An empty string counts as no
   * filter. Times are epoch milliseconds as text.
   */
  final String[] getQueryStrArray(String paramString1, String paramString2)
  {
    if ((!TextUtils.isEmpty(paramString1)) && (!TextUtils.isEmpty(paramString2))) {
      return new String[] { paramString1, paramString2, "" + earliestCalendar.getTime().getTime(), "" + currCalendar.getTime().getTime() };
    }
    if ((TextUtils.isEmpty(paramString1)) && (!TextUtils.isEmpty(paramString2))) {
      return new String[] { paramString2, "" + earliestCalendar.getTime().getTime(), "" + currCalendar.getTime().getTime() };
    }
    if ((!TextUtils.isEmpty(paramString1)) && (TextUtils.isEmpty(paramString2))) {
      return new String[] { paramString1, "" + earliestCalendar.getTime().getTime(), "" + currCalendar.getTime().getTime() };
    }
    return new String[] { "" + earliestCalendar.getTime().getTime(), "" + currCalendar.getTime().getTime() };
  }
  
  /**
   * Averages are shown only for two or more records that all share one net type.
   */
  final boolean isAllowShowAverageLayout()
  {
    if ((mRecords != null) && (mRecords.size() > 1))
    {
      short s = mRecords.get(0).getNetType().shortValue();
      Iterator localIterator = mRecords.iterator();
      while (localIterator.hasNext()) {
        if (((Record)localIterator.next()).getNetType().shortValue() != s) {
          return false;
        }
      }
      return true;
    }
    return false;
  }
  
  /**
   * Expects mRecords to be non-empty, because get(0) and division by size assume it.
   */
  final void showAverageLayoutAndCalcData()
  {
    float f1 = 0.0F;
    SpeedFormatter localSpeedFormatter = FormatterFactory.getInstance().createFormatterForSettings(context);
    averageTitleTextView.setVisibility(0);
    averageLayout.setVisibility(0);
    boolean bool = true;
    float f2 = 0.0F;
    long l = 0L;
    String str1 = mRecords.get(0).getNetTypeName();
    Drawable localDrawable2;
    // The icon follows the first record's net type: type 1 gets one drawable, and every other type
    // gets the other.
    if (mRecords.get(0).getNetType().shortValue() == 1) {
      localDrawable2 = getResources().getDrawable(R.mipmap.his_mobile);
    } else {
      localDrawable2 = getResources().getDrawable(R.mipmap.his_wifi);
    }
    localDrawable2.setBounds(0, 0, localDrawable2.getMinimumWidth(), localDrawable2.getMinimumHeight());
    averageTypeTextView.setCompoundDrawables(null, localDrawable2, null, null);
    Iterator localIterator = mRecords.iterator();
    while (localIterator.hasNext())
    {
      Record localRecord = (Record)localIterator.next();
      f1 += localRecord.getDownloadSpeed();
      f2 += localRecord.getUploadSpeed();
      // Ping is summed into a long so many records cannot overflow an int.
      l += localRecord.getLatency().intValue();
      if (!localRecord.getNetTypeName().equals(str1)) {
        bool = false;
      }
    }
    // A single network name is shown only if every record has it. Otherwise the same label as the
    // filter's first entry is shown.
    if (bool) {
      averageTypeTextView.setText(str1);
    } else {
      averageTypeTextView.setText(getString(R.string.history_filter_all));
    }
    // The cast binds before the division, so the sum is truncated and then divided as an int. For
    // example, 250.7 over 2 records gives 250 / 2 = 125.
    averageDownloadTextView.setText(localSpeedFormatter.formatSpeed((int)f1 / mRecords.size()));
    averageUploadTextView.setText(localSpeedFormatter.formatSpeed((int)f2 / mRecords.size()));
    averagePingTextView.setText("" + l / mRecords.size());
    DateFormatter localDateFormatter = LanguageStateFactory.getLanguageState(context).getDateFormatter();
    averageFromDateTextView.setText(localDateFormatter.formatDate(earliestCalendar.getTime().getTime()));
    averageToDateTextView.setText(localDateFormatter.formatDate(currCalendar.getTime().getTime()));
  }
  
  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    // Uses the same transition pair as the home button.
    overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
  }
  
  @Override
  public void onClick(View paramView)
  {
    paramView.getId();
  }
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Must be set before initView, which reads the unit setting through context.
    context = this;
    // The layout must be inflated before initView looks up its views.
    setContentView(R.layout.activity_test_history);
    setTitle(getResources().getString(R.string.history_title));
    initView();
    // Both range ends start at the current time until the filter changes them.
    currCalendar = Calendar.getInstance();
    earliestCalendar = Calendar.getInstance();
    currCalendar.setTime(new Date());
    earliestCalendar.setTime(new Date());
    earliestDate = new Date();
    queryHandler = new HistoryQueryHandler(this, getApplicationContext().getContentResolver());
    // A null selection loads every record, sorted by orderBy.
    queryHandler.startQuery(0, null, DbProvider.CONTENT_URI_RECORD, null, null, null, orderBy);
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    super.onCreateOptionsMenu(paramMenu);
    getMenuInflater().inflate(R.menu.history_filter_menu, paramMenu);
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    switch (paramMenuItem.getItemId())
    {
    default: 
      return super.onOptionsItemSelected(paramMenuItem);
    case R.id.menu_filter: 
      MobclickAgent.onEvent(context, "Stat_3_4_0_history_filter_clicked");
      showFilterDialog();
      return true;
    // Up navigation finishes with the same transition as back.
    case android.R.id.home: 
      finish();
      overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
      return true;
    }
  }
  
  @Override
  protected void onPause()
  {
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
    // Runs on every resume, so fresh list listeners replace the old ones each time.
    setupListView();
  }
}
