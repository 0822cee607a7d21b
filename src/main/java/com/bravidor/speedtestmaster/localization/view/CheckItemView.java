/*
 * One editable row of a correction form: the user types an existing string name and a proposed
 * wording. As the name field changes, the typed prefix is matched against the node names loaded
 * from XmlParse at construction, and the matches, shortest first, appear in a drop-down anchored
 * under that field; choosing one fills the field. The owning list calls setValue to prefill the
 * row, attach the watcher and number its titles, then reads the row back through the validity and
 * draft methods.
 */
package com.bravidor.speedtestmaster.localization.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;

import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.localization.base.XmlParse;
import com.bravidor.speedtestmaster.localization.bean.CheckItem;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.view.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CheckItemView extends LinearLayout {

    private TextView originalTitle;
    private TextView suggestionTitle;
    private ClearEditText original;
    private ClearEditText suggestion;
    private ListPopupWindow popupWindow;
    /**
     * Created in initView but attached to the name field only in setValue, after any prefilled
     * text is written, so restoring a row does not pop up suggestions.
     */
    private TextWatcher textWatcher;

    /**
     * Snapshot of known names taken at construction; both the suggestions and getValidCheckItem
     * check against it.
     */
    private List<String> nodeNames;

    public CheckItemView(Context context) {
        super(context);
        initView(context);
    }

    public CheckItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CheckItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化 View
     */
    private void initView(Context context) {
        inflate(context, R.layout.layout_check_item, this);
        originalTitle = findViewById(R.id.original_title);
        suggestionTitle = findViewById(R.id.suggestion_title);
        original = findViewById(R.id.original);
        suggestion = findViewById(R.id.suggestion);
        nodeNames = XmlParse.getInstance().getNodeNames();

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field closes the list; the block below is skipped for empty text,
                // so nothing reopens it.
                if (TextUtils.isEmpty(s.toString())) {
                    dismissPopupWindow();
                }
                if (!CollectionUtils.isEmpty(nodeNames)
                        && !TextUtils.isEmpty(s.toString())) {
                    List<String> matchList = new ArrayList<>();
                    for (String name : nodeNames) {
                        // Case-sensitive prefix match: typing "app" matches "app_name" and
                        // "app_title" but not "App_name".
                        if (name.startsWith(s.toString())) {
                            matchList.add(name);
                        }
                    }
                    if (!CollectionUtils.isEmpty(matchList)) {
                        showDropDownList(getSortedMatchList(matchList));
                    } else {
                        dismissPopupWindow();
                    }
                }
            }
        };
    }

    /**
     * 排序并返回匹配条目, 字符串的长度由小到大排列
     */
    private List<String> getSortedMatchList(List<String> matchList) {
        if (!CollectionUtils.isEmpty(matchList)) {
            // Empty strings go first, then ascending length, so "app_name" (8) comes before
            // "app_title" (9); equal lengths keep their incoming order because Collections.sort is
            // stable.
            Collections.sort(matchList, (o1, o2) -> {
                if (TextUtils.isEmpty(o1)) {
                    return -1;
                }
                if (TextUtils.isEmpty(o2)) {
                    return 1;
                }
                return o1.length() - o2.length();
            });
        }
        return matchList;
    }

    /**
     * 取消下拉
     */
    private void dismissPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 显示下拉列表
     */
    private void showDropDownList(List<String> matchList) {
        // Each call builds a fresh popup so the adapter holds the latest matches; the previous one
        // is closed first.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        String[] matchArr = new String[matchList.size()];
        for (int i = 0; i < matchList.size(); i++) {
            matchArr[i] = matchList.get(i);
        }

        popupWindow = new ListPopupWindow(getContext());
        // More than six matches caps the list at 300dp so it scrolls; six or fewer keep the
        // default height.
        if (matchArr.length > 6) {
            popupWindow.setHeight(DensityUtil.dip2px(getContext(), 300));
        }
        popupWindow.setAdapter(new ArrayAdapter<>(
                getContext(), android.R.layout.simple_list_item_1, matchArr));
        popupWindow.setAnchorView(original);
        popupWindow.setOnItemClickListener((parent, view, position, id) -> {
            // setText re-runs the watcher, which replaces popupWindow with a fresh list for the
            // chosen name; the dismiss below reads the field, so it closes that fresh list.
            original.setText(matchList.get(position));
            original.setSelection(matchList.get(position).length());
            popupWindow.dismiss();
        });
        popupWindow.show();
    }

    /**
     * Returns a row only when both fields are filled and the name exactly equals one of the known
     * node names; otherwise null, so callers drop it from the submission.
     */
    public CheckItem getValidCheckItem() {
        String originalText = original.getText().toString();
        String suggestionText = suggestion.getText().toString();
        if (!TextUtils.isEmpty(originalText)
                && !TextUtils.isEmpty(suggestionText)
                && !CollectionUtils.isEmpty(nodeNames)
                && nodeNames.contains(originalText)) {
            return getCheckItem(originalText, suggestionText);
        } else return null;
    }

    /**
     * Keeps partial rows: null only when both fields are blank, so a row with just a name or just
     * a suggestion is still returned.
     */
    public CheckItem getDraft() {
        String originalText = original.getText().toString();
        String suggestionText = suggestion.getText().toString();
        if (TextUtils.isEmpty(originalText) && TextUtils.isEmpty(suggestionText)) {
            return null;
        } else {
            return getCheckItem(originalText, suggestionText);
        }
    }

    private CheckItem getCheckItem(String originalText, String suggestionText) {
        CheckItem checkItem = new CheckItem();
        checkItem.setOriginalItem(originalText);
        checkItem.setSuggestion(suggestionText);
        return checkItem;
    }

    /**
     * True when both fields hold text; unlike getValidCheckItem it does not check the name against
     * nodeNames.
     */
    public boolean isValid() {
        String originalText = original.getText().toString();
        String suggestionText = suggestion.getText().toString();
        return !TextUtils.isEmpty(originalText)
                && !TextUtils.isEmpty(suggestionText);
    }

    /**
     * True when either field is blank, so a half-filled row counts as empty here and the result is
     * the exact negation of isValid.
     */
    public boolean isEmpty() {
        String originalText = original.getText().toString();
        String suggestionText = suggestion.getText().toString();
        return TextUtils.isEmpty(originalText)
                || TextUtils.isEmpty(suggestionText);
    }

    /**
     * value may be null for a new blank row. index numbers the titles: 0 leaves the number out,
     * and 3 becomes "03" through %02d, which is then filled into the current and suggest string
     * resources.
     */
    public void setValue(CheckItem value, int index) {
        if (value != null) {
            if (original != null) {
                original.setText(value.getOriginalItem());
                original.setSelection(original.getText().length());
            }
            if (suggestion != null) {
                suggestion.setText(value.getSuggestion());
                suggestion.setSelection(suggestion.getText().length());
            }
        }
        if (original != null && textWatcher != null) {
            original.addTextChangedListener(textWatcher);
        }
        String indexText = "";
        if (index > 0) {
            indexText = String.format(Locale.US, "%02d", index);
        }
        if (originalTitle != null) {
            String format = String.format(Locale.US, getContext().getString(R.string.current), indexText);
            originalTitle.setText(format);
        }
        if (suggestionTitle != null) {
            String format = String.format(Locale.US, getContext().getString(R.string.suggest), indexText);
            suggestionTitle.setText(format);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes any open suggestion list so it does not outlive the row.
        dismissPopupWindow();
        super.onDetachedFromWindow();
    }
}
