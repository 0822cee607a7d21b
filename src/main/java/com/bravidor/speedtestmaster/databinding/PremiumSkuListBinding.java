/*
 * Abstract binding for the subscription list layout. It exposes the guideline, the header icon,
 * the content layout and one nested SkuItemBinding, plus a bindable SubscriptionViewModel that
 * subclasses apply through setViewModel.
 */
package com.bravidor.speedtestmaster.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bravidor.speedtestmaster.premium.viewmodel.SubscriptionViewModel;

public abstract class PremiumSkuListBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final SkuItemBinding skuItemBinding;

  @NonNull
  public final LinearLayout contentLayout;

  @Bindable
  protected SubscriptionViewModel viewModel;

  protected PremiumSkuListBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                  Guideline guideline, ImageView iconView, SkuItemBinding skuItemBinding,
                                  LinearLayout contentLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline = guideline;
    this.iconView = iconView;
    this.skuItemBinding = skuItemBinding;
    // Registering the nested item as a contained binding ties it to this parent binding. The call
    // must follow the field assignment because it is passed the stored reference.
    setContainedBinding(this.skuItemBinding);
    this.contentLayout = contentLayout;
  }

  public abstract void setViewModel(@Nullable SubscriptionViewModel viewModel);

}
