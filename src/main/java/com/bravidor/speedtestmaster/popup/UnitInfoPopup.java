/*
 * Popup that shows a title and a description given as string resource ids. Build it with a
 * context, call showContent to fill the text, then show it with PopupWindow's own show methods. A
 * tap anywhere on its content dismisses it. Elevation is applied only from Lollipop onward.
 */
package com.bravidor.speedtestmaster.popup;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.DensityUtil;

public class UnitInfoPopup extends PopupWindow {

    TextView titleView;
    TextView descriptionView;

    public UnitInfoPopup(Context context) {
        super(context);
        View contentView =
                LayoutInflater.from(context).inflate(R.layout.popup_unit_info, null, false);
        contentView.setOnClickListener(v -> dismiss());
        setContentView(contentView);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_popup));

        titleView = contentView.findViewById(R.id.tv_title);
        descriptionView = contentView.findViewById(R.id.tv_description);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(context.getResources().getDimension(R.dimen.popup_elevation));
        }
        // Width is 80% of the screen width, truncated to an int; for example, a width of 1080
        // gives 864.
        setWidth((int) (DensityUtil.getExactScreenWidth(context) * 0.8f));
    }

    /**
     * Both arguments go to setText(int), so they must be string resource ids, not plain numbers.
     */
    public void showContent(int title, int description) {
        titleView.setText(title);
        descriptionView.setText(description);
    }
}
