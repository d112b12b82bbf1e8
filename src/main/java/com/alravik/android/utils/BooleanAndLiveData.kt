package com.alravik.android.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * BooleanAndLiveData takes a series of LiveData<Boolean> instances, and
 * sets it's value to true if all of its component booleans are true. If any
 * of the booleans are false, this value is false.
 */
class BooleanAndLiveData(vararg componentList: LiveData<Boolean>): MediatorLiveData<Boolean>() {
    private val components = mutableListOf<LiveData<Boolean>>()

    init {
        for (itemLiveData in componentList) {
            components.add(itemLiveData)
            // Any source change recomputes the whole conjunction rather than a single term.
            this.addSource(itemLiveData, object: Observer<Boolean> {
                override fun onChanged(t: Boolean?) {
                    updateCombinedValue()
                }
            })
        }
    }

    private fun updateCombinedValue() {
        // A null source counts as false; with no sources, all() gives true.
        val itemsAnd = components.all { it.value == true }
        // Setting only on change avoids re-notifying observers with the same value.
        if (itemsAnd != value) {
            setValue(itemsAnd)
        }
    }
}
