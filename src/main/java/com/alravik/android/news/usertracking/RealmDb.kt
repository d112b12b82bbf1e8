/*
 * Stores reading history in the default Realm. trackPageView and trackViewedContent write PageView
 * rows, updateGallerySwipeCount keeps one PerSessionTracking row per session, and isViewed and
 * isConsumed query PageView by content id. Each write runs in its own transaction on a fresh
 * default instance that is closed afterwards, and rows are tied to the id of the last stored
 * Session. initializeRealmInstance must run first, because every other call opens the default
 * configuration it sets.
 */
package com.alravik.android.news.usertracking

import android.content.Context
import com.alravik.android.content.news.articles.entities.Classification
import com.alravik.android.content.news.articles.entities.Topic
import com.alravik.android.news.tracking.models.PageView
import com.alravik.android.news.tracking.models.PerSessionTracking
import com.alravik.android.news.tracking.models.Session
import io.realm.Realm
import io.realm.RealmConfiguration
import java.util.UUID

/**
 * The local record of what the user read: page views, tied to the current session, and the
 * per-session counters. Calls made before [initializeRealmInstance] record nothing.
 */
object RealmDb {

    /** Schema version [MyMigration] brings older stores up to. */
    private const val SCHEMA_VERSION = 4L

    /** Whether fronts grey out content the user has already viewed. */
    @JvmField
    var identifyViewedContentEnabled: Boolean = true

    @JvmStatic
    fun initializeRealmInstance(context: Context) {
        Realm.init(context)
        // Realm applies the migration when the store on disk has a lower schema version than
        // SCHEMA_VERSION.
        Realm.setDefaultConfiguration(RealmConfiguration.Builder()
                .schemaVersion(SCHEMA_VERSION)
                .migration(MyMigration())
                .build())
    }

    /**
     * Records a page view in the latest session (0 when no session has started); the section
     * levels come from the classification, the tag from the primary tag.
     */
    @JvmStatic
    fun trackPageView(name: String?, primaryTag: Topic?, classification: Classification?, contentId: String?,
                      contentType: String?, originatingSection: String?) {
        write { realm ->
            realm.insert(PageView().apply {
                // Every call adds a new row with a random id, so viewing the same content twice
                // leaves two rows.
                id = UUID.randomUUID().toString()
                this.name = name
                time = System.currentTimeMillis()
                session = currentSession(realm)
                this.contentId = contentId
                this.contentType = contentType
                this.originatingSection = originatingSection
                primaryTagId = primaryTag?.id
                primaryTagName = primaryTag?.name
                section = classification?.section
                subsection = classification?.subsection
                topic = classification?.topic
                subtopic = classification?.subtopic
            })
        }
    }

    /** Marks the content as read; content with no page view yet gets one. */
    @JvmStatic
    fun trackViewedContent(contentId: String?) {
        // Null or empty ids are ignored, just as isViewed and isConsumed answer false for them.
        if (contentId.isNullOrEmpty()) return
        // The lookup and the flagging run in one transaction, so the rows change together or not
        // at all.
        write { realm ->
            val views = realm.where(PageView::class.java).equalTo("contentId", contentId).findAll()
            // Content known only from this call gets a bare row: no name, type or classification,
            // only id, time, session and the read flag.
            if (views.isEmpty()) {
                realm.insert(PageView().apply {
                    id = UUID.randomUUID().toString()
                    time = System.currentTimeMillis()
                    session = currentSession(realm)
                    this.contentId = contentId
                    consumed = true
                })
            }
            views.forEach { it.consumed = true }
        }
    }

    /** Whether the content has a page view. */
    @JvmStatic
    fun isViewed(contentId: String?): Boolean =
        !contentId.isNullOrEmpty() && read { it.where(PageView::class.java).equalTo("contentId", contentId).count() > 0 }

    /** Whether the content was marked as read. */
    @JvmStatic
    fun isConsumed(contentId: String?): Boolean = !contentId.isNullOrEmpty() && read {
        it.where(PageView::class.java).equalTo("contentId", contentId).equalTo("consumed", true).count() > 0
    }

    /** Counts one gallery swipe in the latest session. */
    @JvmStatic
    fun updateGallerySwipeCount() {
        write { realm ->
            val session = currentSession(realm)
            // At most one counter row per session is looked for. The first swipe of a session
            // creates it with count 1 and later ones add to it, so three swipes leave 3; each
            // swipe also refreshes the time.
            val tracking = realm.where(PerSessionTracking::class.java).equalTo("session", session).findFirst()
            if (tracking == null) {
                realm.insert(PerSessionTracking().apply {
                    this.session = session
                    swipeCount = 1
                    time = System.currentTimeMillis()
                })
            } else {
                tracking.swipeCount++
                tracking.time = System.currentTimeMillis()
            }
        }
    }

    /**
     * The query sets no sort, and the last Session it returns stands for the current one. With no
     * Session stored, rows go to session 0.
     */
    private fun currentSession(realm: Realm): Long =
        realm.where(Session::class.java).findAll().lastOrNull()?.id ?: 0L

    private fun write(transaction: (Realm) -> Unit) {
        // When no default instance can be had (IllegalStateException), the write is dropped
        // without error.
        val realm = try {
            Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            return
        }
        // use closes the instance even when the transaction throws. executeTransaction commits
        // when the block returns and cancels when it throws.
        realm.use { it.executeTransaction(transaction) }
    }

    private fun read(query: (Realm) -> Boolean): Boolean {
        // Same guard as write, except that the answer becomes false.
        val realm = try {
            Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            return false
        }
        return realm.use(query)
    }
}
