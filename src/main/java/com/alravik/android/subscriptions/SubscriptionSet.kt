package com.alravik.android.subscriptions

/**
 * A SubscriptionSet encapsulates two lists of Subscription SKU IDs, one general and one
 * retarget (the retarget list may be null). Both lists are valid collections of SKU IDs,
 * but the retarget list allows for special handling of 'retargeted' subscriptions.
 */
class SubscriptionSet(val general: List<String>,
                      val retarget: List<String>? = null,
                      val skuSet: MutableSet<String> = mutableSetOf()) {

    /**
     * True only when general has two or more SKUs; the retarget list is not counted.
     */
    var isMultiple = general.size > 1


    /**
     * skuSet holds general and retarget SKUs together; duplicates collapse because it is a set. A
     * set passed in by the caller is added to in place.
     */
    init {
        skuSet.addAll(general)
        retarget?.let {
            skuSet.addAll(retarget)
        }
    }

    /**
     * Returns a new SubscriptionSet that is the debug equivalent of this SubscriptionSet
     */
    fun debugify(): SubscriptionSet {
        val newGeneral = debugifyList(this.general)
        val newRetarget = this.retarget?.let {
            debugifyList(it)
        }

        // The new set gets a fresh skuSet, so extra entries in this set's skuSet are not carried
        // over.
        return SubscriptionSet(newGeneral, newRetarget)
    }

    /**
     * Returns a new list of Strings, where each string is the debug SKU equivalent of the strings
     * in the source list
     */
    fun debugifyList(input: List<String>): List<String> = input.map {
        // Keeps the order and length of the input list.
        testSku(it)
    }

}
