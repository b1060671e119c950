/*
 * Connects the two MutableLiveData<String> fields of BeaconAddingViewModel to the screen. beaconId
 * is shown one way in textViewBeaconId, and position is bound both ways with editTextPositionCode.
 * mDirtyFlags holds the state as bits: 0x1 means beaconId changed, 0x2 means position changed, 0x4
 * means the view model was replaced, and 0x8 asks for a full bind. setViewModel, invalidateAll and
 * the LiveData callbacks (routed through onFieldChange) set bits and request a rebind.
 * executeBindings then takes and clears the bits under the lock and refreshes only the views whose
 * inputs changed. Text typed into the EditText flows back to position through the inverse
 * listener.
 */
package se.drarezo.pager.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import se.drarezo.pager.R;

public class BeaconAddingBindingImpl extends BeaconAddingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 3 to 5 of the bindings array are filled by looking up these resource ids. Slots 0
        // to 2 are the views whose tags the constructor resets.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.textViewBeaconIdLabel, 4);
        sViewsWithIds.put(R.id.textViewBeaconPositionLabel, 5);
    }
    /**
     * Runs after executeBindings has installed it as the EditText's text watcher. It copies the
     * current text into viewModel.position. If the view model or its position LiveData is null,
     * the edit is dropped and nothing is written.
     */
    private InverseBindingListener editTextPositionCodeandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.position.getValue()
            //         is viewModel.position.setValue((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editTextPositionCode);
            // localize variables for thread safety
            // viewModel.position
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPosition = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            se.drarezo.pager.beacons.BeaconAddingActivity.BeaconAddingViewModel viewModel = mViewModel;
            // viewModel.position != null
            boolean viewModelPositionJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelPosition = viewModel.getPosition();

                viewModelPositionJavaLangObjectNull = (viewModelPosition) != (null);
                if (viewModelPositionJavaLangObjectNull) {




                    viewModelPosition.setValue(((java.lang.String) callbackArg_0));
                }
            }
        }
    };

    public BeaconAddingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a six-slot array. The private constructor unpacks it by index, so the
        // slot numbers here and in sViewsWithIds must agree.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private BeaconAddingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 is the EditText and slot 1 is textViewBeaconId, the reverse of the parameter
        // order. Local field count 2 covers the LiveData registrations at ids 0 and 1.
        super(bindingComponent, root, 2
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (android.widget.EditText) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            );
        // Only the three views that take bound values or a watcher have their tags reset here.
        // setRootTag then tags the root with this binding.
        this.coordinatorLayout.setTag(null);
        this.editTextPositionCode.setTag(null);
        this.textViewBeaconId.setTag(null);
        setRootTag(root);
        // Sets only bit 0x8, but 0x8 is inside both masks 0xd and 0xe. The first executeBindings
        // pass therefore reads both LiveData values and installs the text watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR: 0x8 alone already selects every branch of
                // executeBindings.
                mDirtyFlags = 0x8L;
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
        // Variable id 1 is the viewModel variable. Any other id returns false so the caller knows
        // the value was not taken.
        if (1 == variableId) {
            setViewModel((se.drarezo.pager.beacons.BeaconAddingActivity.BeaconAddingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 0x4, which is inside both 0xd and 0xe, so the next pass re-reads beaconId and
     * position from the new model and re-registers both observers. Passing null registers nothing
     * and sets both texts to null.
     */
    public void setViewModel(@Nullable se.drarezo.pager.beacons.BeaconAddingActivity.BeaconAddingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field ids match the slots used in updateLiveDataRegistration: 0 for beaconId
        // and 1 for position. Returning true tells the base class that a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelBeaconId((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelPosition((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelBeaconId(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelBeaconId, int fieldId) {
        // Only fieldId 0, a change of the LiveData value, marks bit 0x1. Any other id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPosition(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelPosition, int fieldId) {
        // For example, a new position value sets 0x2. Since 0x2 & 0xd is 0 and 0x2 & 0xe is not 0,
        // the next pass refreshes only the EditText text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the bits under the lock means a change that arrives during this
        // pass sets new bits for the following pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // viewModel.beaconId.getValue()
        java.lang.String viewModelBeaconIdGetValue = null;
        // viewModel.position.getValue()
        java.lang.String viewModelPositionGetValue = null;
        // viewModel.position
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPosition = null;
        // viewModel.beaconId
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelBeaconId = null;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        se.drarezo.pager.beacons.BeaconAddingActivity.BeaconAddingViewModel viewModel = mViewModel;



        // 0xf covers all four bits, so any pending change enters the read phase.
        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd is 0x1, 0x4 and 0x8: beaconId changed, model replaced, or full bind.
            if ((dirtyFlags & 0xdL) != 0) {

                    // read viewModel != null
                    viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModelBeaconId = viewModel.getBeaconId();
                }
                // Called even when viewModelBeaconId is null, so the observer on a previous
                // model's LiveData is dropped when the model is replaced or cleared.
                updateLiveDataRegistration(0, viewModelBeaconId);


                if (viewModelBeaconId != null) {
                    // read viewModel.beaconId.getValue()
                    viewModelBeaconIdGetValue = viewModelBeaconId.getValue();
                }
            }
            // 0xe is 0x2, 0x4 and 0x8: position changed, model replaced, or full bind.
            if ((dirtyFlags & 0xeL) != 0) {

                    // read viewModel != null
                    viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModelPosition = viewModel.getPosition();
                }
                // Registering position as local field 1 is what routes its later changes to
                // onChangeViewModelPosition.
                updateLiveDataRegistration(1, viewModelPosition);


                if (viewModelPosition != null) {
                    // read viewModel.position.getValue()
                    viewModelPositionGetValue = viewModelPosition.getValue();
                }
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // Uses the value read above. When the model or its position LiveData is null, the
            // value is null and the text is set to null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editTextPositionCode, viewModelPositionGetValue);
        }
        // The watcher is installed only when bit 0x8 is set, which happens only through
        // invalidateAll. Ordinary value changes never add it again.
        if ((dirtyFlags & 0x8L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTextPositionCode, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editTextPositionCodeandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // Runs under the same 0xd mask as the read, so the text view always shows the value
            // just read.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewBeaconId, viewModelBeaconIdGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.beaconId
        flag 1 (0x2L): viewModel.position
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
