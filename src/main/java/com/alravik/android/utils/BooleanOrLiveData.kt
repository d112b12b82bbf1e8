package com.alravik.android.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * BooleanOrLiveData is a MediatorLiveData instance that combines a set
 * of LiveData<Boolean> objects by combining their values using OR.
 *
 * If any of the constituent LiveData objects have a 'true' value, the combined
 * value becomes 'true'
 */
class BooleanOrLiveData(vararg componentList: LiveData<Boolean>): MediatorLiveData<Boolean>() {
    private val components = mutableListOf<LiveData<Boolean>>()

    init {
        componentList.forEach {
            add(it)
        }
    }

    /**
     * Components can be added after construction; each one triggers a recompute.
     */
    fun add(component: LiveData<Boolean>) {
        components.add(component)
        this.addSource(component, object: Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                updateCombinedValue()
            }
        })
    }
    private fun updateCombinedValue() {
        // Null counts as false; with no components, the result is false.
        val itemsOr = components.any { it.value == true }

        if (itemsOr != value) {
            setValue(itemsOr)
        }
    }
}
