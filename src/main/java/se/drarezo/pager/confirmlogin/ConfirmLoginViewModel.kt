package se.drarezo.pager.confirmlogin

import androidx.lifecycle.ViewModel

/**
 * Holds no state; only bound to the confirmation layout.
 */
class ConfirmLoginViewModel : ViewModel() {}
