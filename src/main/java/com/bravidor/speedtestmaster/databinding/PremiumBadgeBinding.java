/*
 * Abstract binding for the premium badge layout that exposes the left and right icons as final
 * views. It also holds a bindable SubscriptionViewModel, which concrete subclasses store and react
 * to through setViewModel.
 */
package com.bravidor.speedtestmaster.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bravidor.speedtestmaster.premium.viewmodel.SubscriptionViewModel;

public abstract class PremiumBadgeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @Bindable
  protected SubscriptionViewModel viewModel;

  /**
   * Receives icon views that the subclass constructor has already located. The local field count
   * tells the base class how many observable slots to track.
   */
  protected PremiumBadgeBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                ImageView leftIcon, ImageView rightIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
  }

  public abstract void setViewModel(@Nullable SubscriptionViewModel viewModel);

}
