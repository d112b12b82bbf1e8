package com.alravik.android.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * ActionLiveData is a simple extension of MutableLiveData that
 * emulates an Action -- that is, an instantaneous notification.
 * This notification is posted with 'sendAction' or 'postAction'.
 */
class ActionLiveData<T> : MutableLiveData<T>() {
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // The wrapper skips nulls, so observers never see the reset value, and it clears the value
        // after each delivery.
        super.observe(owner, object: Observer<T> {
            override fun onChanged(o: T) {
                if (o !== null) {
                    observer.onChanged(o)
                    value = null
                }
            }
        })
    }

    override public fun setValue(value: T?) {
        // Override behaviour of setValue to Null it out right after it
        // is set so that we don't keep receiving a data update each time
        // an observer is added.
        if (value !== null) {
            // Null is set right after the dispatch, so an observer added later gets nothing. Null
            // inputs are dropped.
            super.setValue(value)
            super.setValue(null)
        }
    }

    fun sendAction(data: T) {

        setValue(data)
    }

    fun postAction(data: T) {
        // postValue reaches setValue on the main thread, so posted actions are cleared the same
        // way.
        postValue(data)
    }
}
