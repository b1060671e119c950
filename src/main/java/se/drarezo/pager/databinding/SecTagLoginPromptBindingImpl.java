/*
 * Keeps the login prompt's views in step with a SecTagLoginPromptViewModel and writes edits of the
 * password field back into it. Setting the view model, a change in any of its five LiveData
 * fields, or invalidateAll each sets a bit in mDirtyFlags and requests a rebind. executeBindings
 * later takes those bits, re-reads only the affected LiveData, re-registers observers on them and
 * updates just the views that depend on them. Bits 0x1 to 0x10 stand for message, isBusy,
 * canEnterPassword, hasFailed and password, 0x20 for a new view model and 0x40 for a full refresh,
 * so every LiveData-driven block runs when its own bit, 0x20 or 0x40 is set.
 */
package se.drarezo.pager.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import se.drarezo.pager.R;
import se.drarezo.pager.tags.SecTagLoginPromptViewModel;
import se.drarezo.ui.FontIconTextView;

public class SecTagLoginPromptBindingImpl extends SecTagLoginPromptBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 6);
    }
    /**
     * Inverse half of the two-way password binding: on each text change it copies the EditText's
     * current text into viewModel.password via setValue. If no view model is set, or it returns a
     * null password LiveData, the edit is dropped without error. It is attached to the EditText
     * only in the 0x40 block of executeBindings.
     */
    private InverseBindingListener editTextPasswordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.password.getValue()
            //         is viewModel.password.setValue(callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editTextPassword);
            // localize variables for thread safety
            // viewModel.password
            MutableLiveData<String> viewModelPassword = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.password != null
            boolean viewModelPasswordJavaLangObjectNull = false;
            // viewModel
            SecTagLoginPromptViewModel viewModel = mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelPassword = viewModel.getPassword();

                viewModelPasswordJavaLangObjectNull = (viewModelPassword) != (null);
                if (viewModelPasswordJavaLangObjectNull) {

                    // LiveData.setValue requires the main thread, which holds here because
                    // text-change callbacks arrive on the view's thread.
                    viewModelPassword.setValue(callbackArg_0);
                }
            }
        }
    };
    /**
     * Bit set of pending changes; the -1 start value is replaced with 0x40 by invalidateAll in the
     * constructor, and executeBindings resets it to 0 at the start of each pass.
     */
    private long mDirtyFlags = -1L;
    public SecTagLoginPromptBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view to fill a 7-slot array of views, which the private
        // constructor then casts into the typed fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private SecTagLoginPromptBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of observed LiveData slots, the localFieldId values 0 to 4 used by
        // updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 5
            , (Button) bindings[3]
            , (CoordinatorLayout) bindings[0]
            , (EditText) bindings[2]
            , (FontIconTextView) bindings[4]
            , (ProgressBar) bindings[5]
            , (TextView) bindings[1]
            , (Toolbar) bindings[6]
            );
        this.buttonOk.setTag(null);
        this.coordinatorLayout.setTag(null);
        this.editTextPassword.setTag(null);
        this.fontIconTextView.setTag(null);
        this.progressBar.setTag(null);
        this.textViewMessage.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings fills every view and attaches the
        // password text watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x40 alone forces every block in executeBindings, since
                // each mask includes it, so any older bits would add nothing.
                mDirtyFlags = 0x40L;
        }
        // requestRebind schedules executeBindings; the views change later, not within this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one from a view model change not yet
            // applied.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is the view model; any other id leaves the binding unchanged and returns
        // false so the caller knows it was not accepted. A non-null value of another type makes
        // the cast throw ClassCastException.
        if (1 == variableId) {
            setViewModel((SecTagLoginPromptViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SecTagLoginPromptViewModel ViewModel) {
        // The field is set outside the lock; the 0x20 bit then makes every LiveData block re-read
        // through the new object and move its observers to that object's fields.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        // Tells listeners on the binding itself that property 1, the view model, changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration: 0 message, 1 isBusy, 2
        // canEnterPassword, 3 hasFailed, 4 password. The return value tells the caller whether a
        // rebind is needed, and unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMessage((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeViewModelIsBusy((MutableLiveData<Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelCanEnterPassword((MutableLiveData<Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelHasFailed((MutableLiveData<Boolean>) object, fieldId);
            case 4 :
                return onChangeViewModelPassword((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelMessage(MutableLiveData<String> ViewModelMessage, int fieldId) {
        // fieldId 0 is the whole-value change a LiveData reports; it maps to dirty bit 0x1, and
        // other ids are ignored. The four handlers below follow the same pattern with bits 0x2,
        // 0x4, 0x8 and 0x10.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsBusy(MutableLiveData<Boolean> ViewModelIsBusy, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCanEnterPassword(MutableLiveData<Boolean> ViewModelCanEnterPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHasFailed(MutableLiveData<Boolean> ViewModelHasFailed, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPassword(MutableLiveData<String> ViewModelPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a change reported while the views are
        // being updated sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelMessageGetValue = null;
        int viewModelIsBusyGetValueInt0 = 0;
        MutableLiveData<String> viewModelMessage = null;
        SecTagLoginPromptViewModel viewModel = mViewModel;
        MutableLiveData<Boolean> viewModelIsBusy = null;
        MutableLiveData<Boolean> viewModelCanEnterPassword = null;
        int ViewModelCanEnterPasswordGetValueInt0X0 = 0;
        MutableLiveData<String> viewModelPassword = null;
        int ViewModelCanEnterPasswordGetValueInt0X10000 = 0;
        MutableLiveData<Boolean> viewModelHasFailed = null;
        String viewModelPasswordGetValue = null;
        boolean viewModelHasFailedGetValueJavaLangBooleanUnboxed = false;
        String viewModelHasFailedIcon = null;
        Boolean viewModelIsBusyGetValue = null;
        int viewModelIsBusyGetValueInt4 = 0;
        Boolean viewModelCanEnterPasswordGetValue = null;
        Boolean viewModelHasFailedGetValue = null;
        boolean viewModelCanEnterPasswordGetValueJavaLangBooleanUnboxed = false;
        int viewModelPasswordGetValueLength = 0;
        boolean viewModelPasswordGetValueJavaLangStringLength0 = false;
        boolean viewModelIsBusyGetValueJavaLangBooleanUnboxed = false;

        // 0x7f covers every bit a change can set; with none set, nothing is read and the view
        // blocks below also find their masks clear.
        if ((dirtyFlags & 0x7fL) != 0) {


                // 0x61 is message (0x1) plus a new view model (0x20) or full refresh (0x40); the
                // other blocks use the same mask pattern with their own bit.
                if ((dirtyFlags & 0x61L) != 0) {

                        viewModelMessage = null;
                        if (viewModel != null) {
                            // read viewModel.message
                            viewModelMessage = viewModel.getMessage();
                        }
                        // Re-registering on each pass moves the observer to the current LiveData,
                        // or drops it when the view model or the field is null.
                        updateLiveDataRegistration(0, viewModelMessage);


                        if (viewModelMessage != null) {
                            // read viewModel.message.getValue()
                            viewModelMessageGetValue = viewModelMessage.getValue();
                        }
                }
                // safeUnbox turns a null isBusy into false; 0 and 4 below are View.VISIBLE and
                // View.INVISIBLE, so busy true gives the progress bar 0 and the icon 4, and false
                // gives the reverse.
                if ((dirtyFlags & 0x62L) != 0) {

                        viewModelIsBusy = null;
                        if (viewModel != null) {
                            // read viewModel.isBusy()
                            viewModelIsBusy = viewModel.isBusy();
                        }
                        updateLiveDataRegistration(1, viewModelIsBusy);


                        viewModelIsBusyGetValue = null;
                        if (viewModelIsBusy != null) {
                            // read viewModel.isBusy().getValue()
                            viewModelIsBusyGetValue = viewModelIsBusy.getValue();
                        }


                        // read ViewDataBinding.safeUnbox(viewModel.isBusy().getValue())
                        viewModelIsBusyGetValueJavaLangBooleanUnboxed = ViewDataBinding.safeUnbox(viewModelIsBusyGetValue);
                    if((dirtyFlags & 0x62L) != 0) {
                        if(viewModelIsBusyGetValueJavaLangBooleanUnboxed) {
                                dirtyFlags |= 0x100L;
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                                dirtyFlags |= 0x800L;
                        }
                    }


                        // read ViewDataBinding.safeUnbox(viewModel.isBusy().getValue()) ? 0 : 4
                        viewModelIsBusyGetValueInt0 = ((viewModelIsBusyGetValueJavaLangBooleanUnboxed)) ? (0) : (4);
                        // read ViewDataBinding.safeUnbox(viewModel.isBusy().getValue()) ? 4 : 0
                        viewModelIsBusyGetValueInt4 = ((viewModelIsBusyGetValueJavaLangBooleanUnboxed)) ? (4) : (0);
                }
                // canEnterPassword false or null gives 4 to both the OK button and the password
                // field, hiding them; true gives 0 and shows both.
                if ((dirtyFlags & 0x64L) != 0) {

                        viewModelCanEnterPassword = null;
                        if (viewModel != null) {
                            // read viewModel.getCanEnterPassword()
                            viewModelCanEnterPassword = viewModel.getCanEnterPassword();
                        }
                        updateLiveDataRegistration(2, viewModelCanEnterPassword);


                        viewModelCanEnterPasswordGetValue = null;
                        if (viewModelCanEnterPassword != null) {
                            // read viewModel.getCanEnterPassword().getValue()
                            viewModelCanEnterPasswordGetValue = viewModelCanEnterPassword.getValue();
                        }


                        // read ViewDataBinding.safeUnbox(viewModel.getCanEnterPassword().getValue())
                        viewModelCanEnterPasswordGetValueJavaLangBooleanUnboxed = ViewDataBinding.safeUnbox(viewModelCanEnterPasswordGetValue);
                    if((dirtyFlags & 0x64L) != 0) {
                        if(viewModelCanEnterPasswordGetValueJavaLangBooleanUnboxed) {
                                dirtyFlags |= 0x4000L;
                        }
                        else {
                                dirtyFlags |= 0x2000L;
                        }
                    }


                        // read ViewDataBinding.safeUnbox(viewModel.getCanEnterPassword().getValue()) ? 0 : 4
                        ViewModelCanEnterPasswordGetValueInt0X0 = ((viewModelCanEnterPasswordGetValueJavaLangBooleanUnboxed)) ? (0) : (4);
                        // read ViewDataBinding.safeUnbox(viewModel.getCanEnterPassword().getValue()) ? 0 : 4
                        ViewModelCanEnterPasswordGetValueInt0X10000 = ((viewModelCanEnterPasswordGetValueJavaLangBooleanUnboxed)) ? (0) : (4);
                }
                // hasFailed picks one of two icon glyphs for the font icon view; a null value
                // unboxes to false and picks the second one.
                if ((dirtyFlags & 0x68L) != 0) {

                        viewModelHasFailed = null;
                        if (viewModel != null) {
                            // read viewModel.getHasFailed()
                            viewModelHasFailed = viewModel.getHasFailed();
                        }
                        updateLiveDataRegistration(3, viewModelHasFailed);


                        viewModelHasFailedGetValue = null;
                        if (viewModelHasFailed != null) {
                            // read viewModel.getHasFailed().getValue()
                            viewModelHasFailedGetValue = viewModelHasFailed.getValue();
                        }


                        // read ViewDataBinding.safeUnbox(viewModel.getHasFailed().getValue())
                        viewModelHasFailedGetValueJavaLangBooleanUnboxed = ViewDataBinding.safeUnbox(viewModelHasFailedGetValue);
                    if((dirtyFlags & 0x68L) != 0) {
                        if(viewModelHasFailedGetValueJavaLangBooleanUnboxed) {
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x200L;
                        }
                    }


                        // icon glyph shown depending on whether the login has failed
                        viewModelHasFailedIcon = ((viewModelHasFailedGetValueJavaLangBooleanUnboxed)) ? ("\uea0f") : ("\ue3b1");
                }
                // The OK button is enabled only while the password has at least one character:
                // "abc" gives length 3 and true, while an empty or null value gives 0 and false.
                if ((dirtyFlags & 0x70L) != 0) {

                        viewModelPassword = null;
                        if (viewModel != null) {
                            // read viewModel.password
                            viewModelPassword = viewModel.getPassword();
                        }
                        updateLiveDataRegistration(4, viewModelPassword);


                        if (viewModelPassword != null) {
                            // read viewModel.password.getValue()
                            viewModelPasswordGetValue = viewModelPassword.getValue();
                        }


                        // read viewModel.password.getValue().length()
                        viewModelPasswordGetValueLength = (viewModelPasswordGetValue != null) ? viewModelPasswordGetValue.length() : 0;


                        // read viewModel.password.getValue().length() > 0
                        viewModelPasswordGetValueJavaLangStringLength0 = (viewModelPasswordGetValueLength) > (0);
                }
        }
        if ((dirtyFlags & 0x70L) != 0) {

            this.buttonOk.setEnabled(viewModelPasswordGetValueJavaLangStringLength0);
            TextViewBindingAdapter.setText(this.editTextPassword, viewModelPasswordGetValue);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            this.buttonOk.setVisibility(ViewModelCanEnterPasswordGetValueInt0X0);
            this.editTextPassword.setVisibility(ViewModelCanEnterPasswordGetValueInt0X10000);
        }
        // Only the full-refresh bit sets the text watcher, so it is not reinstalled on ordinary
        // value changes.
        if ((dirtyFlags & 0x40L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.editTextPassword, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, editTextPasswordandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            TextViewBindingAdapter.setText(this.fontIconTextView, viewModelHasFailedIcon);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            this.fontIconTextView.setVisibility(viewModelIsBusyGetValueInt4);
            this.progressBar.setVisibility(viewModelIsBusyGetValueInt0);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            TextViewBindingAdapter.setText(this.textViewMessage, viewModelMessageGetValue);
        }
    }
}
