/*
 * Pull-to-refresh header for the refresh layout library, drawn as a centred horizontal row of
 * icon, spacer and text. The layout drives it through the RefreshHeader callbacks. Only
 * onStateChanged changes what is shown, swapping the prompt text and icon between the pulling and
 * release states. The drag, release and animation callbacks are left empty. getView returns the
 * header itself, so the layout hosts this LinearLayout directly.
 */
package com.bravidor.speedtestmaster.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bravidor.speedtestmaster.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.SmartUtil;

public class SpyRefreshHeader extends LinearLayout implements RefreshHeader {
    private ImageView mIconView;
    private TextView mTextView;

    public SpyRefreshHeader(Context context) {
        this(context, null);
    }

    public SpyRefreshHeader(Context context, AttributeSet attrs) {
        // Passes 0 as the default style attribute, so no theme style is looked up; the
        // one-argument constructor also ends here.
        super(context, attrs, 0);

        setGravity(Gravity.CENTER);

        mTextView = new TextView(context);
        mTextView.setTextColor(getResources().getColor(R.color.text_slate_gray));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        mIconView = new ImageView(context);
        // Starts with the pull-down icon, so the header looks right before the first state change.
        mIconView.setImageResource(R.mipmap.ic_pull_down_to_refresh);

        // Fixed sizes in dp are converted to pixels: a 32x32 icon, an 8dp-wide spacer and
        // 150dp-wide text that wraps its height.
        addView(mIconView, SmartUtil.dp2px(32), SmartUtil.dp2px(32));
        addView(new Space(context), SmartUtil.dp2px(8), SmartUtil.dp2px(20));
        addView(mTextView, SmartUtil.dp2px(150), ViewGroup.LayoutParams.WRAP_CONTENT);

        // Keeps the header at least 64dp tall, which is taller than any of its children.
        setMinimumHeight(SmartUtil.dp2px(64));
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    /**
     * The header ignores setup, drag progress, release and animation; only state changes alter
     * what it shows.
     */
    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // The return value is the time in milliseconds the layout allows for the finish step, so 1
        // closes the header almost at once.
        return 1;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }


    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // States without a case leave the current text and icon as they are, so the release prompt
        // stays up while refreshing until the state returns to None.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                mTextView.setText(R.string.pull_down_to_refresh);
                mIconView.setImageResource(R.mipmap.ic_pull_down_to_refresh);
                break;
            case ReleaseToRefresh:
                mTextView.setText(R.string.release_to_refresh);
                mIconView.setImageResource(R.mipmap.ic_release_to_refresh);
                break;
        }
    }

}
