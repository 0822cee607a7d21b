/*
 * Inflated onboarding views are wired by id into fixed slots of the OnboardingBinding base, and a
 * YearlyViewModel can be attached through setVariable or setViewModel. Nothing is bound from the
 * model: executeBindings is empty and no field is watched, so rebind requests leave the views as
 * they are.
 */
package com.bravidor.speedtestmaster.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.viewpager2.widget.ViewPager2;

import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.premium.viewmodel.YearlyViewModel;

/**
 * Binding of the onboarding layout (the purchase guide): its six views by id; the layout binds no
 * expression, so the view model is only held.
 */
public class OnboardingBindingImpl extends OnboardingBinding {
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        // Slot numbers must match the cast order in the private constructor: slot 1 goes to the
        // base's first view argument and slot 6 to its last, so changing a number here without
        // that cast moves a view into the wrong field.
        VIEWS_WITH_IDS.put(R.id.shadowView, 1);
        VIEWS_WITH_IDS.put(R.id.indicatorView, 2);
        VIEWS_WITH_IDS.put(R.id.pager, 3);
        VIEWS_WITH_IDS.put(R.id.buttonView, 4);
        VIEWS_WITH_IDS.put(R.id.dividerView, 5);
        VIEWS_WITH_IDS.put(R.id.closeView, 6);
    }

    public OnboardingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: slot 0 is the root, whose tag is cleared below, and slots 1 to 6 are the
        // id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, VIEWS_WITH_IDS));
    }

    private OnboardingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (View) bindings[1], (ImageView) bindings[2], (ViewPager2) bindings[3],
                (View) bindings[4], (View) bindings[5], (View) bindings[6]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // This is false even right after invalidateAll, because executeBindings has nothing to
        // apply.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (4 == variableId) {
            setViewModel((YearlyViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable YearlyViewModel viewModel) {
        mViewModel = viewModel;
        notifyPropertyChanged(4);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
