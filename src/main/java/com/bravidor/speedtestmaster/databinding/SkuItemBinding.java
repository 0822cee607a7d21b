/*
 * Holds the five views of one subscription item and the bindable SKU details and selected flag. A
 * subclass supplies the views through the constructor and implements the three setters. Position
 * is accepted by setPosition but has no field here, so only the subclass keeps it.
 */
package com.bravidor.speedtestmaster.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.android.billingclient.api.SkuDetails;

/**
 * Base for one subscription item (layout layout_item_sku): its SKU details, position and selected
 * flag.
 */
public abstract class SkuItemBinding extends ViewDataBinding {
  @NonNull
  public final View selectedMark;

  @NonNull
  public final View unselectedMark;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView periodView;

  @NonNull
  public final TextView priceView;

  @Bindable
  protected SkuDetails skuDetails;

  /**
   * This is a boxed Boolean and can be null, so a subclass reading it has to handle null as well
   * as true and false.
   */
  @Bindable
  protected Boolean selected;

  protected SkuItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
                           View selectedMark, View unselectedMark, ConstraintLayout contentLayout,
                           TextView periodView, TextView priceView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.selectedMark = selectedMark;
    this.unselectedMark = unselectedMark;
    this.contentLayout = contentLayout;
    this.periodView = periodView;
    this.priceView = priceView;
  }

  public abstract void setSkuDetails(@Nullable SkuDetails skuDetails);

  public abstract void setPosition(@Nullable Integer position);

  public abstract void setSelected(@Nullable Boolean selected);
}
