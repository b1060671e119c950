/*
 * Holds the observable state of a password login prompt: the shown message, the typed password,
 * and busy, failure and input-enabled flags.
 */
package se.drarezo.pager.tags

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SecTagLoginPromptViewModel : ViewModel() {
    val message = MutableLiveData<String>()
    val password = MutableLiveData<String>().apply { value = "" }
    val isBusy = MutableLiveData<Boolean>()
    val hasFailed = MutableLiveData<Boolean>()
    val canEnterPassword = MutableLiveData<Boolean>()
}
