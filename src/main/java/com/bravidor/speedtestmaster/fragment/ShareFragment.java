/*
 * Shows a full-screen, non-outside-cancelable dialog with a share prompt, a percentage derived
 * from the "rank" argument and two images that pop in with a scale-and-wobble animation. The
 * second image starts 100 ms after the first through a Handler. Tapping the share area calls the
 * optional listener and then closes the dialog; the cancel icon only closes it. Callers set the
 * listener before the user can tap share; a null listener just skips the callback.
 */
package com.bravidor.speedtestmaster.fragment;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bravidor.speedtestmaster.R;

public class ShareFragment extends DialogFragment {

    public interface ShareToFacebookListener {
        void shareBtnClicked();
    }

    /**
     * Optional; when null, tapping share still dismisses the dialog without notifying anyone.
     */
    private ShareToFacebookListener listener;

    /**
     * Created when the fragment is constructed, so it posts to the looper of the constructing
     * thread.
     */
    private Handler handler = new Handler();


    public void setListener(ShareToFacebookListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an activity there is no inflater or theme, so the base dialog is returned and
        // none of the custom setup runs.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        View v = getActivity().getLayoutInflater().inflate(R.layout.layout_share_to_facebook, null);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(v)
                .create();

        // Width and height are forced to MATCH_PARENT and the default window background is
        // replaced with a color resource, so the layout covers the screen.
        WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(attr);
        // Touches outside cannot close it; only the cancel icon, the share area or a system cancel
        // such as the back key do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.shallow_transparent)));

        v.findViewById(R.id.cancelImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final ImageView bravoImageView = v.findViewById(R.id.bravoImageView);
        final ImageView effectImageView = v.findViewById(R.id.effectImageView);

        // The first image animates at once; the effect image stays hidden until its delayed start.
        showAnimationEffect(bravoImageView);

        // Shown value is the rank divided by ten with integer truncation: rank 300 gives 150, then
        // 30, shown as "30%"; rank 9 gives 4, then 0, so "0%". A missing key reads as 0 and shows
        // "0%".
        int downloadRank = getArguments().getInt("rank", 0);
        int rank = downloadRank / 2;
        TextView rankText = v.findViewById(R.id.shareDescTextView);
        rankText.setText(""+rank/5+"%");
        v.findViewById(R.id.shareLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.shareBtnClicked();
                }
                dialog.dismiss();
            }
        });


        // Staggering by 100 ms makes the effect image pop just after the main image instead of in
        // step with it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                effectImageView.setVisibility(View.VISIBLE);
                showAnimationEffect(effectImageView);
            }
        }, 100);

        return dialog;
    }

    /**
     * Plays two animators back to back on the same view for 1300 ms in total: a 500 ms grow from
     * zero to full size, then an 800 ms dip, overshoot and settle. The rotation keyframes are
     * shared by both, so the ±3 degree shake runs through both phases.
     */
    private void showAnimationEffect(final ImageView iv) {
        //放大，按照X轴0.1的比例放大10次
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0.0f, 0.0f),
                Keyframe.ofFloat(0.1f, 0.1f),
                Keyframe.ofFloat(0.2f, 0.2f),
                Keyframe.ofFloat(0.3f, 0.3f),
                Keyframe.ofFloat(0.4f, 0.4f),
                Keyframe.ofFloat(0.5f, 0.5f),
                Keyframe.ofFloat(0.6f, 0.6f),
                Keyframe.ofFloat(0.7f, 0.7f),
                Keyframe.ofFloat(0.8f, 0.8f),
                Keyframe.ofFloat(0.9f, 0.9f),
                Keyframe.ofFloat(1.0f, 1.0f));
        //放大，按照Y轴0.1的比例放大10次
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0.0f, 0.0f),
                Keyframe.ofFloat(0.1f, 0.1f),
                Keyframe.ofFloat(0.2f, 0.2f),
                Keyframe.ofFloat(0.3f, 0.3f),
                Keyframe.ofFloat(0.4f, 0.4f),
                Keyframe.ofFloat(0.5f, 0.5f),
                Keyframe.ofFloat(0.6f, 0.6f),
                Keyframe.ofFloat(0.7f, 0.7f),
                Keyframe.ofFloat(0.8f, 0.8f),
                Keyframe.ofFloat(0.9f, 0.9f),
                Keyframe.ofFloat(1.0f, 1.0f));

        //先缩小，再放大，最后恢复原大小
        PropertyValuesHolder pvhX_small = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0.0f, 1.0f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.0f),
                Keyframe.ofFloat(0.4f, 1.3f),
                Keyframe.ofFloat(0.5f, 1.3f),
                Keyframe.ofFloat(0.6f, 1.3f),
                Keyframe.ofFloat(0.7f, 1.3f),
                Keyframe.ofFloat(0.8f, 1.3f),
                Keyframe.ofFloat(0.9f, 1.3f),
                Keyframe.ofFloat(1.0f, 1.0f));
        //先缩小，再放大，最后恢复原大小
        PropertyValuesHolder pvhY_small = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0.0f, 1.0f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.0f),
                Keyframe.ofFloat(0.4f, 1.3f),
                Keyframe.ofFloat(0.5f, 1.3f),
                Keyframe.ofFloat(0.6f, 1.3f),
                Keyframe.ofFloat(0.7f, 1.3f),
                Keyframe.ofFloat(0.8f, 1.3f),
                Keyframe.ofFloat(0.9f, 1.3f),
                Keyframe.ofFloat(1.0f, 1.0f));

        //正负3°旋转震动
        PropertyValuesHolder pvhRo = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0.0f, 0f),
                Keyframe.ofFloat(0.1f, -3f),
                Keyframe.ofFloat(0.2f, -3f),
                Keyframe.ofFloat(0.3f, 3f),
                Keyframe.ofFloat(0.4f, -3f),
                Keyframe.ofFloat(0.5f, 3f),
                Keyframe.ofFloat(0.6f, -3f),
                Keyframe.ofFloat(0.7f, 3f),
                Keyframe.ofFloat(0.8f, -3f),
                Keyframe.ofFloat(0.9f, 3f),
                Keyframe.ofFloat(1.0f, 0f));

        // Keyframes are spaced by a tenth of the duration, so each step lasts 50 ms in this phase
        // and 80 ms in the next.
        ObjectAnimator objectAnimator_big = ObjectAnimator
                .ofPropertyValuesHolder(iv, pvhX, pvhY, pvhRo)
                .setDuration(500);
        ObjectAnimator objectAnimator_small = ObjectAnimator
                .ofPropertyValuesHolder(iv, pvhX_small, pvhY_small, pvhRo)
                .setDuration(800);
        //组合动画，一个动画执行完了再执行另一个
        AnimatorSet as = new AnimatorSet();
        // Sequential play starts the second animator only when the first ends, so its scale starts
        // from 1.0, where the first one finished.
        as.playSequentially(objectAnimator_big, objectAnimator_small);
        as.start();


    }
}
