/*
 * Shows a transparent, title-less dialog in which a guide image loops an animation. The image
 * slides up while shrinking and fading out, snaps back while invisible, then fades in again.
 * Handler messages 0, 1 and 2 chain into each other to drive the loop, which starts one second
 * after the dialog is built. onDestroyView stops the loop by clearing the handler's queue.
 */
package com.bravidor.speedtestmaster.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.DensityUtil;

public class ScrollGuideFragment extends DialogFragment{
    ImageView guideImage;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_scroll_guide,null);
        FrameLayout wrapper = view.findViewById(R.id.wrapper);
        guideImage = view.findViewById(R.id.guideIcon);
        // A 10000 px minimum, larger than any screen, makes the wrapper fill as much of the dialog
        // window as it allows.
        wrapper.setMinimumWidth(10000);
        wrapper.setMinimumHeight(10000);
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Example: on a 1920 px tall screen, if dpToPx gives 168 px for 56 dp, the image moves 960
        // - 168 = 792 px up.
        translationDistance = displayMetrics.heightPixels/2 - DensityUtil.dpToPx(getActivity(),56f);
        handler.sendEmptyMessageDelayed(0,1000);
        return dialog;
    }

    /**
     * Set in onCreateDialog before the first message is sent; the handler only reads it.
     */
    int translationDistance;

    // Loops the guide animation: slide up and fade out, reset, fade back in
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // One cycle lasts 1000 + 500 + 200 = 1700 ms: a 1 s move, a 0.5 s pause while
                    // invisible, then a 0.2 s fade-in.
                    guideImage.animate().alpha(0f).translationY(-translationDistance).scaleX(0.8f).scaleY(0.8f).setDuration(1000);
                    handler.sendEmptyMessageDelayed(1,1000);
                    break;
                case 1:
                    // Zero duration snaps the image back while alpha is still 0, so the jump is
                    // not seen.
                    guideImage.animate().translationY(0f).scaleX(1f).scaleY(1f).setDuration(0);
                    handler.sendEmptyMessageDelayed(2,500);
                    break;
                case 2:
                    guideImage.animate().alpha(1f).setDuration(200);
                    handler.sendEmptyMessageDelayed(0,200);
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without clearing the queue, the chained messages would keep posting and animating the
        // image after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
