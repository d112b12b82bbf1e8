/*
 * Defines the Session repository by combining async and blocking operations. The async ones report
 * through Realm transaction callbacks. It adds two entry points that hand callers the repository,
 * with the async one also supplying a Realm and callbacks.
 */
package com.alravik.android.news.tracking.repository

import com.alravik.android.news.tracking.models.Session

import io.realm.Realm

interface SessionRepository: AsyncRepository<Session, Long, Realm.Transaction.OnSuccess, Realm.Transaction.OnError>,
        Synchronus<Session, Long>{
    fun withConnection(predicate: (SessionRepository) -> Unit)

    fun withConnectionAsync(predicate: (
            repo: SessionRepository,
            OnSuccess: Realm.Transaction.OnSuccess,
            OnError: Realm.Transaction.OnError,
            instance: Realm?) -> Unit, onSuccess: Realm.Transaction.OnSuccess? = null, onError: Realm.Transaction.OnError? = null)
}
