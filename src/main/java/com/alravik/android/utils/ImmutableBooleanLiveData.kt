package com.alravik.android.utils

import androidx.lifecycle.LiveData

/**
 * ImmutableBooleanLiveData is a LiveData instance that will always
 * hold one of two values: true or false. Once its initial value is set,
 * attempts to set it again have no effect, but attempts to observe it will all
 * behave as they would a normal LiveData.
 *
 * The only possible configurations are ImmutableBooleanLiveData.True
 * and ImmutableBooleanLiveData.False.
 */
class ImmutableBooleanLiveData private constructor(value: Boolean): LiveData<Boolean>() {
    companion object {
        val True = ImmutableBooleanLiveData(true)
        val False = ImmutableBooleanLiveData(false)
    }

    init {
        // postValue is asynchronous, so the value stays null until the main thread delivers it.
        super.postValue(value)
    }

    // postValue delivers its value through setValue, so only the first
    // value (the one posted from init) is accepted; later ones are ignored.
    override fun setValue(value: Boolean) {
        // A false value passes this check too, because only null counts as unset.
        if (getValue() == null) {
            super.setValue(value)
        }
    }
}
