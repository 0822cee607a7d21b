/*
 * Holds four TextViews of a traffic layout, assigned once in the constructor in argument order,
 * and the bindable TrafficViewModel. Subclasses choose which layout views fill each argument and
 * implement setViewModel to store the model and schedule a rebind.
 */
package com.bravidor.speedtestmaster.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bravidor.speedtestmaster.toolbox.traffic_monitor.TrafficViewModel;

/**
 * Base for a four-text traffic layout with the view model as its only variable.
 * TrafficMonitorHeaderBindingImpl binds data only to firstText.
 */
public abstract class TrafficMonitorHeaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final TextView fourthText;

  /**
   * The subclass reads this on each binding pass; it is not copied into the views when set.
   */
  @Bindable
  protected TrafficViewModel viewModel;

  protected TrafficMonitorHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                   TextView firstText, TextView secondText, TextView thirdText,
                                   TextView fourthText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
  }

  public abstract void setViewModel(@Nullable TrafficViewModel viewModel);

}
