/*
 * Sizes an ImageView so its height follows its width: normal measuring fixes the width, then the
 * height is replaced by the width times a ratio, which comes from the width_height_ratio style
 * attribute when it is set.
 */
package co.melrenex.ad.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import co.melrenex.ad.base.R;

public class FixedRatioImageView extends ImageView {

    /**
     * Height per unit of width, so with the default a view measured 1000 px wide gets 540 px tall.
     */
    private float ratio = 0.54f;

    public FixedRatioImageView(Context context) {
        super(context);
        readStyleAttributes(null);
    }

    public FixedRatioImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(attrs);
    }

    public FixedRatioImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleAttributes(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The cast truncates, and the parent's height spec is ignored.
        int height = (int) (width * ratio);
        setMeasuredDimension(width, height);
    }

    private void readStyleAttributes(@Nullable AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FixedRatioImageView);
        // Only an attribute that is present replaces the default, so a null attrs set keeps 0.54.
        if (typedArray.hasValue(R.styleable.FixedRatioImageView_width_height_ratio)) {
            ratio = typedArray.getFloat(R.styleable.FixedRatioImageView_width_height_ratio, 0.54f);
        }
        typedArray.recycle();
    }
}
