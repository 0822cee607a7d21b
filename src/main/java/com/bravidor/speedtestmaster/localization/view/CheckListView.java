/*
 * Builds the multi-row correction form and submits it. On construction it restores rows from the
 * items held by SpeedTestApplication, or starts with one blank row; the add button appends rows,
 * and the submit button gathers the rows that pass getValidCheckItem, asks for the user's country
 * and nickname in a dialog, sends a Report through ApiMethods, then resets to one blank row.
 * checkItemViews mirrors the rows added to containerView and is rebuilt lazily by addCheckItemView
 * after a reset.
 */
package com.bravidor.speedtestmaster.localization.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.http.ApiMethods;
import com.bravidor.speedtestmaster.http.ProgressObserver;
import com.bravidor.speedtestmaster.localization.base.OnAddCheckItemListener;
import com.bravidor.speedtestmaster.localization.bean.CheckItem;
import com.bravidor.speedtestmaster.localization.bean.Report;
import com.bravidor.speedtestmaster.localization.bean.ReportData;
import com.bravidor.speedtestmaster.utils.SpeedTestUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.grantland.widget.AutofitTextView;

public class CheckListView extends LinearLayout {

    private LinearLayout containerView;
    private TextView addTextView;
    private AutofitTextView submitButton;

    /**
     * Kept in the same order as the children of containerView; may be null after a reset or detach
     * until the next row is added.
     */
    private List<CheckItemView> checkItemViews;
    private OnAddCheckItemListener onAddCheckItemListener;

    private AlertDialog dialog;

    public CheckListView(Context context) {
        super(context);
        initView(context);
    }

    public CheckListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CheckListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化 View
     */
    private void initView(Context context) {
        inflate(context, R.layout.layout_check_list, this);
        containerView = findViewById(R.id.container);
        addTextView = findViewById(R.id.add);
        submitButton = findViewById(R.id.submit);

        // Restored rows take their positions as indexes, so the first gets index 0 and an
        // unnumbered title, the second "01".
        if (CollectionUtils.isEmpty(SpeedTestApplication.getInstance().getItems())) {
            addCheckItemView(null, 0);
        } else {
            List<CheckItem> items = SpeedTestApplication.getInstance().getItems();
            for (int i = 0; i < items.size(); i ++) {
                addCheckItemView(items.get(i), i);
            }
        }

        addTextView.setOnClickListener(v -> {
            // Blocks a new row while the last one has a blank field, since isEmpty is true if
            // either field is blank.
            if (isLastEmpty()) {
                Toast.makeText(SpeedTestApplication.getInstance(), R.string.fill_in_translation_tips, Toast.LENGTH_SHORT).show();
                return;
            }
            // The new row's index is the current count: with two rows, the third gets 2 and is
            // titled "02".
            int size = CollectionUtils.isEmpty(checkItemViews) ? 0 : checkItemViews.size();
            addCheckItemView(null, size);
            if (onAddCheckItemListener != null
                    && containerView != null
                    && containerView.getChildCount() > 1) {
                // Posted so the new row has been laid out and getTop returns its real position
                // when the listener scrolls; with a single row no scroll is requested.
                containerView.post(() -> {
                    View lastView = containerView.getChildAt(containerView.getChildCount() - 1);
                    onAddCheckItemListener.scrollTo(lastView.getTop());
                });
            }
        });
        submitButton.setOnClickListener(v -> {
            // Submitting needs at least one row with both fields filled and a known original name;
            // only such rows are sent.
            List<CheckItem> validItems = getItems();
            if (!isValid() || CollectionUtils.isEmpty(validItems)) {
                Toast.makeText(SpeedTestApplication.getInstance(), R.string.fill_in_translation_tips, Toast.LENGTH_SHORT).show();
                return;
            }
            showSubmitDialog(validItems);
        });
    }

    private void showSubmitDialog(List<CheckItem> items) {
        // Ignores repeated taps while a dialog is already showing.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_localization_submit_dialog, null);
        EditText countryEditText = view.findViewById(R.id.country);
        EditText nameEditText = view.findViewById(R.id.name);
        // Prefills the country field from the default locale's display country and, when one is
        // found, moves focus to the nickname field.
        String country = Locale.getDefault().getDisplayCountry();
        if (!TextUtils.isEmpty(country)) {
            String defaultCountry = String.format(Locale.US, getContext().getString(R.string.default_country), country);
            countryEditText.setText(defaultCountry);
            nameEditText.requestFocus();
        }
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.submitted_successfully_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> {
                            // items were captured when the dialog opened.
                            if (!CollectionUtils.isEmpty(items)) {
                                Report report = getReport(countryEditText.getText().toString(), nameEditText.getText().toString(), items);
                                reports(report);
                            }
                            // Runs 100 ms after the click whether or not a report was sent, hiding
                            // the keyboard and replacing all rows with one blank row.
                            postDelayed(() -> {
                                AppUtil.hideSoftInputKeyboard(getContext());
                                resetUI();
                            }, 100L);
                        })
                .show();
    }

    /**
     * Fills the payload with device and app details from SpeedTestUtils, the application and the
     * default locale (for example "en" as the language), plus the two values typed in the dialog
     * and the valid rows.
     */
    private Report getReport(String userCountry, String userNickName, List<CheckItem> items) {
        Report report = new Report();
        ReportData data = new ReportData();
        data.setAppUuid(SpeedTestUtils.getUuid());
        data.setAppVersion("5.8.0");
        data.setCountry(SpeedTestUtils.getCountry(SpeedTestApplication.getInstance()));
        data.setPackageName(SpeedTestApplication.getInstance().getPackageName());
        data.setDeviceLanguage(Locale.getDefault().getLanguage());
        data.setUserCountry(userCountry);
        data.setUserNickName(userNickName);
        data.setResources(items);
        report.setReportData(data);
        return report;
    }

    private void reports(Report report) {
        // The request's outcome is handled only by the observer built on the application context;
        // nothing here reads a result.
        ApiMethods.getInstance().reports(new ProgressObserver<>(SpeedTestApplication.getInstance(), null), report);
    }

    public void setOnAddCheckItemListener(OnAddCheckItemListener onAddCheckItemListener) {
        this.onAddCheckItemListener = onAddCheckItemListener;
    }

    /**
     * 动态添加 CheckItemView
     */
    private void addCheckItemView(CheckItem value, int index) {
        // Creates the list when it is null or empty, which restores it after resetUI or a detach
        // set it to null.
        if (CollectionUtils.isEmpty(checkItemViews)) {
            checkItemViews = new ArrayList<>();
        }
        CheckItemView view = new CheckItemView(getContext());
        containerView.addView(view);
        checkItemViews.add(view);
        // setValue is posted rather than called inline, so the row's text, watcher and titles are
        // set on a later main-thread pass after the row is added.
        view.post(() -> view.setValue(value, index));
    }

    private void resetUI() {
        if (!CollectionUtils.isEmpty(checkItemViews)) {
            // Nulling the list lets addCheckItemView start a fresh one; the single row added next
            // has index 0, so its titles carry no number.
            checkItemViews.clear();
            checkItemViews = null;
        }
        if (containerView != null) {
            containerView.removeAllViews();
            addCheckItemView(null, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops all rows, clears the tracking list and closes any submit dialog so none of them
        // stays tied to this view.
        if (containerView != null) {
            containerView.removeAllViews();
        }
        if (!CollectionUtils.isEmpty(checkItemViews)) {
            checkItemViews.clear();
            checkItemViews = null;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Only rows that pass getValidCheckItem are returned; this is the list the submit button
     * sends.
     */
    public List<CheckItem> getItems() {
        List<CheckItem> checkItems = new ArrayList<>();
        for (CheckItemView view : checkItemViews) {
            CheckItem item = view.getValidCheckItem();
            if (item != null) {
                checkItems.add(item);
            }
        }
        return checkItems;
    }

    /**
     * Collects every row with at least one filled field, keeping partial rows that getItems drops.
     */
    public List<CheckItem> getDrafts() {
        List<CheckItem> checkItems = new ArrayList<>();
        for (CheckItemView view : checkItemViews) {
            CheckItem item = view.getDraft();
            if (item != null) {
                checkItems.add(item);
            }
        }
        return checkItems;
    }

    /**
     * True as soon as one row has both fields filled; false when there are no rows.
     */
    public boolean isValid() {
        if (!CollectionUtils.isEmpty(checkItemViews)) {
            for (CheckItemView view : checkItemViews) {
                if (view.isValid()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Checks only the last row; with no rows it returns false, so the add button is allowed.
     */
    public boolean isLastEmpty() {
        if (!CollectionUtils.isEmpty(checkItemViews)) {
            return checkItemViews.get(checkItemViews.size() - 1).isEmpty();
        }
        return false;
    }
}
