package com.alravik.android.news.tracking.repository

import io.realm.Realm

/**
 * Repository calls that run their writes as async transactions on a realm the caller holds, and
 * report through the given success and error callbacks.
 */
interface AsyncRepository<T, ID, S, E> {
    fun getByIdAsync(id: ID, realm: Realm): T?

    fun getAllAsync(realm: Realm): List<T>

    fun saveAsync(session: T, onSuccess: S, onError: E, realm: Realm?)

    fun updateAsync(item: Map<String, Any?>, onSuccess: S, onError: E, realm: Realm?)
}
