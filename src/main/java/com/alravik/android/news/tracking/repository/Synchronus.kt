package com.alravik.android.news.tracking.repository

import io.realm.Realm

/**
 * Repository calls that finish before they return.
 */
interface Synchronus<T, ID> {
    fun getById(id: ID, realm: Realm): T?

    fun getAll(realm: Realm?): List<T>

    fun save(item: T)

    fun update(item: Map<String, Any?>)

    fun delete(item: T)
}
