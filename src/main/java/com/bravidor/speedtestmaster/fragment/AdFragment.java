/*
 * Fragment that hosts two kinds of ad in one inflated layout: a banner AdView placed in a
 * container, or a Facebook NativeAd bound into title, icon, rating, cover and call-to-action
 * views. onCreateView caches every child view, the ImageLoader singleton and the activity context
 * in fields. Both showAdView and bindNativeAd depend on those fields, so they can only be called
 * after the view has been created. Icons and cover images come from bitmaps passed in by the
 * caller, or are loaded from the ad's URLs through Universal Image Loader when no usable bitmap is
 * given.
 */
package com.bravidor.speedtestmaster.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.utils.DensityUtil;

public class AdFragment extends Fragment {

	private Context context;
	RelativeLayout nativeAdView;
	private FrameLayout adViewContainer;
	private TextView titleView;
	private ImageView iconView;
	private RatingBar ratingBar;
	private TextView bodyView;
	private ImageView coverView;
	private TextView callToActionView;
	private ProgressBar progressBar;
	private View divider;
	private ImageLoader imageLoader;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ad, null);
		nativeAdView = view.findViewById(R.id.native_ad_view);
		titleView = view.findViewById(R.id.native_ad_title);
		iconView = view.findViewById(R.id.native_ad_icon);
		ratingBar = view.findViewById(R.id.ad_rating_bar);
		bodyView = view.findViewById(R.id.native_ad_body);
		coverView = view.findViewById(R.id.native_ad_cover);
		callToActionView = view.findViewById(R.id.native_ad_call_to_action);
		progressBar = view.findViewById(R.id.ad_progress_bar);
		adViewContainer = view.findViewById(R.id.ad_view_container);
		divider = view.findViewById(R.id.divider);

		imageLoader = ImageLoader.getInstance();
		// Kept for the dp-to-pixel conversions in showAdView.
		context = getActivity();
		return view;
	}

	public void showAdView(AdView adView) {
		adViewContainer.setVisibility(View.VISIBLE);
		// Clears any earlier banner so repeated calls show one ad instead of stacking them.
		adViewContainer.removeAllViews();

		// The ad is scaled so that a 250 dp wide banner fills the screen width minus an 8 dp
		// margin. For example, if dpToPx returns 16 for 8 dp and 500 for 250 dp on a 720 px
		// screen, then width is 704 and scale is 704 / 500 = 1.408.
		int width = Resources.getSystem().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(context, 8);
		float scale = (float) width / DensityUtil.dpToPx(context, 250);
		adView.setScaleX(scale);
		adView.setScaleY(scale);

		// The slot height is the 201 dp banner height times the same scale, which keeps the aspect
		// ratio; with the numbers above and 402 px for 201 dp, it is (int) (1.408 × 402) = 566 px.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (scale * DensityUtil.dpToPx(context, 201)));
		layoutParams.gravity = Gravity.CENTER;
		adViewContainer.addView(adView, layoutParams);
	}

	public void bindNativeAd(NativeAd nativeAd, Bitmap iconBitmap, Bitmap coverBitmap) {
		progressBar.setVisibility(View.GONE);
		nativeAdView.setVisibility(View.VISIBLE);
		// Resource id 0 removes any background, such as a placeholder shown while loading.
		nativeAdView.setBackgroundResource(0);
		titleView.setText(nativeAd.getAdTitle());
		// The star rating can be null; the rating bar then keeps whatever value it already had.
		if (nativeAd.getAdStarRating() != null) {
			ratingBar.setRating((float) nativeAd.getAdStarRating().getValue());
		}
		// A recycled bitmap can no longer be drawn, so it is treated like a missing one and the
		// image is fetched from the ad's URL.
		if (iconBitmap == null || iconBitmap.isRecycled()) {
			imageLoader.displayImage(nativeAd.getAdIcon().getUrl(), iconView);
		} else {
			iconView.setImageBitmap(iconBitmap);
		}

		if (coverBitmap == null || coverBitmap.isRecycled()) {
			imageLoader.displayImage(nativeAd.getAdCoverImage().getUrl(), coverView);
		} else {
			coverView.setImageBitmap(coverBitmap);
		}

		// The body text is cleared on purpose, and the divider below is hidden along with it.
		bodyView.setText("");
		callToActionView.setText(nativeAd.getAdCallToAction());
		divider.setVisibility(View.GONE);

		// Touches on the call-to-action view are re-dispatched to the registered container, so
		// that a tap there counts as a tap on the ad.
		callToActionView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return nativeAdView.dispatchTouchEvent(event);
			}
		});

		// Registration comes last, after every child view has been filled in.
		nativeAd.registerViewForInteraction(nativeAdView);
	}

}
