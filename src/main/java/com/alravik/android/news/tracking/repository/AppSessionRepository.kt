/*
 * Stores, reads, updates and deletes Session records in the default Realm. The blocking methods
 * open and close their own instance inside each call, while the async methods work on a Realm
 * passed in by the caller. withConnectionAsync opens that Realm and hands it to the caller's
 * function with callbacks that close it, so async calls belong inside that function and should be
 * given those callbacks. New ids are derived from the current count of stored sessions.
 */
package com.alravik.android.news.tracking.repository

import android.util.Log

import com.alravik.android.news.tracking.models.Session

import io.realm.Realm
import io.realm.RealmObject
import io.realm.exceptions.RealmError
import io.realm.exceptions.RealmFileException

class AppSessionRepository: SessionRepository {
    /**
     * No Realm is opened here, so each method called on the repository opens its own.
     */
    override fun withConnection(predicate: (SessionRepository) -> Unit) {
        predicate(this)
    }

    override fun withConnectionAsync(
        predicate: (repo: SessionRepository,
                    OnSuccess: Realm.Transaction.OnSuccess,
                    OnError: Realm.Transaction.OnError,
                    instance: Realm?) -> Unit,
        onSuccessOverride: Realm.Transaction.OnSuccess?,
        onErrorOverride: Realm.Transaction.OnError?) {
        try {
            val realmInstance = Realm.getDefaultInstance()

            // The callbacks handed to the predicate close the instance once the transaction finishes
            predicate(this, onSuccessOverride?.let {  Realm.Transaction.OnSuccess {
                it.onSuccess()
                realmInstance?.close()
            }} ?: Realm.Transaction.OnSuccess { realmInstance?.close() },
                onErrorOverride?.let { Realm.Transaction.OnError {
                    onErrorOverride.onError(it)
                    realmInstance?.close()
                }} ?: Realm.Transaction.OnError{ realmInstance?.close()},
                realmInstance)

        } catch (e: IllegalStateException) {
        } catch (e: RealmError) {
        } catch (e: RealmFileException) {
        }
    }

    /**
     * The result stays bound to the given Realm and can only be read while that instance is open.
     */
    override fun getById(id: Long, realm: Realm) : Session? = realm.where(Session::class.java).equalTo("id", id).findFirst()

    override fun getByIdAsync(id: Long, realm: Realm): Session? = realm.where(Session::class.java).equalTo("id", id).findFirstAsync()

    /**
     * A null Realm yields an empty list, and toList copies the results into a plain list.
     */
    override fun getAll(realm: Realm?): List<Session> = realm?.where(Session::class.java)?.findAll()?.toList() ?: listOf()

    override fun save(item: Session) {
        var realmInstance: Realm?= null
        try {
            realmInstance = Realm.getDefaultInstance()
            // The id is one more than the count of stored sessions, so with 3 stored the new
            // session gets 4.
            val id = getAll(realmInstance).size + 1L
            realmInstance.executeTransaction {
                // Only start and end are copied into a fresh object, so the passed item itself is
                // never inserted.
                val session = Session()
                session.start = item.start
                session.end = item.end
                session.id = id
                it.insert(session)
            }
        } catch(e: IllegalStateException) {

        } finally {
            realmInstance?.close()
        }
    }

    override fun update(item: Map<String, Any?>) {
        var realmInstance: Realm? = null
        try{
            realmInstance = Realm.getDefaultInstance()
            realmInstance.executeTransaction {
                // The map must hold "id", "start" and "end" as Long values, or the cast throws. If
                // no session has that id, nothing changes.
                val session = it.where(Session::class.java)
                        .equalTo("id", item["id"] as Long)
                        .findFirst()
                session?.apply {
                    end = item["end"] as Long
                    start = item["start"] as Long
                }
            }
        } catch(e: IllegalStateException) {

        } finally {
            realmInstance?.close()
        }
    }

    override fun getAllAsync(realm: Realm): List<Session> = realm.where(Session::class.java)?.findAllAsync() ?: listOf()

    override fun saveAsync(session: Session, onSuccess: Realm.Transaction.OnSuccess, onError: Realm.Transaction.OnError, realm: Realm?) {
        // The id is counted on the calling thread before the transaction is queued. With a null
        // Realm the id is 1 and no transaction runs.
        val id = getAll(realm).size + 1L
        realm?.executeTransactionAsync ({
            val newSession = Session()
            newSession.start = session.start
            newSession.end = session.end
            newSession.id = id
            Log.d("Session", "new session # $id")
            it.insert(newSession)
        }, onSuccess, onError)
    }

    override fun updateAsync(item: Map<String, Any?>, onSuccess: Realm.Transaction.OnSuccess, onError: Realm.Transaction.OnError, realm: Realm?) {
        // With a null Realm no transaction runs and neither callback is ever invoked.
        realm?.executeTransactionAsync({
            val session = it.where(Session::class.java)
                    .equalTo("id", item["id"] as Long)
                    .findFirst()
            session?.apply {
                end = item["end"] as Long
                start = item["start"] as Long
            }
        }, onSuccess, onError)

    }

    override fun delete(item: Session) {
        var realmInstance: Realm? = null
        try{
            realmInstance = Realm.getDefaultInstance()
            val id = item.id
            // The lookup is synchronous, so the session is loaded before the delete runs.
            val session = getById(id, realmInstance)
            // An unknown id leaves the store unchanged, with no transaction opened.
            if(session != null){
                realmInstance.executeTransaction {
                    RealmObject.deleteFromRealm(session)
                }
            }
        } catch(e: IllegalStateException){

        } finally {
            realmInstance?.close()
        }
    }


}
