/*
 * Binds the activity_confirm_login layout for a ConfirmLoginViewModel. The only values it writes
 * are two fixed icon strings, placed in fontIconTextView and securityAdviceIcon. mDirtyFlags uses
 * bit 0x2 for the full bind requested by invalidateAll. setViewModel only stores the model,
 * without setting a bit or requesting a rebind, and onFieldChange reports no observed fields.
 * After the first pass, nothing is rebound unless invalidateAll is called again.
 */
package se.drarezo.pager.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import se.drarezo.pager.R;

public class ConfirmLoginBindingImpl extends ConfirmLoginBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 3 to 8 of the bindings array are found by resource id. Slots 0 to 2 are the root
        // and the two icon views, whose tags the constructor resets.
        sViewsWithIds.put(R.id.headerTextView, 3);
        sViewsWithIds.put(R.id.noticeTextView, 4);
        sViewsWithIds.put(R.id.yesButton, 5);
        sViewsWithIds.put(R.id.noButton, 6);
        sViewsWithIds.put(R.id.securityAdviceLayout, 7);
        sViewsWithIds.put(R.id.securityAdviceTextView, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ConfirmLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots, 0 to 8. The private constructor reads each one by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ConfirmLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0: this binding registers no LiveData or observable fields.
        super(bindingComponent, root, 0
            , (se.drarezo.ui.FontIconTextView) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (se.drarezo.ui.FontIconTextView) bindings[2]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.Button) bindings[5]
            );
        this.fontIconTextView.setTag(null);
        // The root ConstraintLayout is kept only in this private field and is not exposed by the
        // base class.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.securityAdviceIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit that executeBindings tests.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is the viewModel variable. Any other id returns false.
        if (1 == variableId) {
            setViewModel((se.drarezo.pager.confirmlogin.ConfirmLoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable se.drarezo.pager.confirmlogin.ConfirmLoginViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no field change ever asks for a rebind.
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are taken and cleared under the lock so a concurrent invalidateAll is kept for
        // the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only bit 0x2 matters. Bit 0x1, which stands for the view model, is never set by the code
        // here.
        if ((dirtyFlags & 0x2L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.fontIconTextView, "\ue3b1");
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.securityAdviceIcon, "\ue002");
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
