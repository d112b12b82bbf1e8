/*
 * Stores raw content responses on disk with an expiration and reads them back as typed entries.
 * The Kotlin helpers below pair this disk store with the in-memory ObjectCache: getEntry filters
 * what is read by cache policy and expiration, and determineResult converts parsed data and writes
 * the result to memory and, for fresh network data, to disk. All file work runs on the given
 * executor, so put, get and evictAll return before the disk is touched.
 */
package com.alravik.android.content

import android.content.Context
import android.os.Handler
import com.alravik.android.content.ContentRetriever.CachePolicy
import com.alravik.android.exceptions.InvalidEntityException
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.ExecutorService

/**
 * The content disk cache: one file per key under the app's cache directory, holding the raw
 * response next to its expiration time. Reads and writes run on the executor, read results come
 * back through the handler, and the oldest files go once the directory is over maxSize bytes.
 */
class ObjectDiskLruCache(val directory: File,
                         val maxSize: Long,
                         private val executor: ExecutorService,
                         private val handler: Handler) {

    /**
     * A read entry; expiration is null when the file holds no numeric expiration.
     */
    class Entry<I>(val data: I, val expiration: Long?)

    private fun fileFor(key: String): File {
        /**
         * The file name is the 40-hex-digit SHA-1 of the key's UTF-8 bytes, so any key maps to a
         * fixed name made only of hex digits.
         */
        val digest = MessageDigest.getInstance("SHA-1").digest(key.toByteArray(Charsets.UTF_8))
        return File(directory, digest.joinToString("") { "%02x".format(it) })
    }

    /**
     * Runs on the calling thread and only checks that the file exists, so an expired entry counts,
     * and a put still waiting on the executor does not.
     */
    fun contains(key: String): Boolean = fileFor(key).exists()

    fun put(key: String, rawData: Any, expiration: Long) {
        executor.execute {
            try {
                // Creates the directory on the first write, or again after it was removed.
                directory.mkdirs()
                // The file holds an object with "expiration" and "data", the layout that get()
                // reads back.
                Parser.getObjectMapper().writeValue(fileFor(key), mapOf("expiration" to expiration, "data" to rawData))
                // The file just written has the newest modification time, so it is the last one
                // trimming deletes.
                trimToSize()
            } catch (e: IOException) {
                // A failed write is only logged; the caller gets no signal.
                e.printStackTrace()
            }
        }
    }

    fun <I> get(key: String, type: Class<I>, callback: (Entry<I>?) -> Unit) {
        executor.execute {
            val entry = try {
                val file = fileFor(key)
                if (file.exists()) {
                    // Marks the file as recently used, so trimToSize deletes it after files that
                    // were read less recently.
                    file.setLastModified(System.currentTimeMillis())
                    val tree = Parser.getObjectMapper().readTree(file)
                    val expiration = tree.get("expiration")?.takeIf { it.isNumber }?.asLong()
                    // The conversion goes through the shared mapper, so a Transformable type is
                    // transformed here too.
                    Entry(Parser.getObjectMapper().convertValue(tree.get("data"), type), expiration)
                } else null
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // The callback always runs on the handler's thread, with null for a miss.
            handler.post { callback(entry) }
        }
    }

    fun evictAll() {
        executor.execute {
            // listFiles gives null when the directory is absent, and then nothing is deleted.
            directory.listFiles()?.forEach { it.delete() }
        }
    }

    private fun trimToSize() {
        // Sorted by oldest modification first; because reads refresh that time, this is least
        // recently used first.
        val files = directory.listFiles()?.sortedBy { it.lastModified() } ?: return
        var size = files.sumOf { it.length() }
        for (file in files) {
            // Example: with maxSize 100 and files of 40, 50 and 30 bytes, oldest first, the total
            // of 120 is over the limit; the 40-byte file goes, 80 fits, and the loop stops.
            if (size <= maxSize) break
            size -= file.length()
            file.delete()
        }
    }
}

fun create(context: Context, maxSize: Int, executor: ExecutorService, handler: Handler): ObjectDiskLruCache =
    ObjectDiskLruCache(File(context.cacheDir, "content"), maxSize.toLong(), executor, handler)

/**
 * A null cache has no entries; expiration is not checked here.
 */
fun hasEntry(cache: ObjectDiskLruCache?, key: String): Boolean = cache?.contains(key) ?: false

/**
 * Reads the entry of key. With a policy that does not allow stale reads an expired entry counts as
 * missing; a null policy takes any entry.
 */
fun <I> getEntry(cache: ObjectDiskLruCache?, key: String, policy: CachePolicy?, type: Class<I>,
                 callback: (ObjectDiskLruCache.Entry<I>?) -> Unit) {
    if (cache == null) {
        callback(null)
        return
    }
    cache.get(key, type) { entry ->
        val expired = entry?.expiration?.let { it < System.currentTimeMillis() } ?: false
        callback(if (entry != null && (policy == null || policy.staleRead() || !expired)) entry else null)
    }
}

/**
 * Turns parsed data into the result type (through the transformer when there is one) and, when
 * the policy writes caches, keeps the result in memory until its expiration. rawData is only
 * given for fresh network data: it is then written to disk with a new expiration of now plus
 * cacheLifetime.
 */
fun <I, T> determineResult(data: I, key: String?, policy: CachePolicy, cacheLifetime: Long, expiration: Long?,
                           type: Class<T>, transformer: Transformer<I, T>?, rawData: Any?): T? {
    // Without a transformer, data passes only if it already is a T; otherwise the result is null.
    val result: T? = try {
        if (transformer != null) transformer.transform(data)
        else if (data != null && type.isInstance(data)) type.cast(data)
        else null
    } catch (e: InvalidEntityException) {
        // A rejected entity gives null, and a null result is never cached.
        null
    }
    if (result != null && key != null && policy.writeCache()) {
        val now = System.currentTimeMillis()
        // A stored expiration, from a disk read, is kept as it is. Otherwise the expiration is now
        // plus cacheLifetime, clamped so that a huge lifetime such as Long.MAX_VALUE gives
        // Long.MAX_VALUE instead of overflowing to a time in the past.
        val expires = expiration ?: if (cacheLifetime > Long.MAX_VALUE - now) Long.MAX_VALUE else now + cacheLifetime
        ObjectCache.putCachedResult(key, result, expires)
        // Only fresh network data has rawData, so data that came from disk is not written back.
        if (rawData != null) {
            ContentRetriever.getContentDiskCache()?.put(key, rawData, expires)
        }
    }
    return result
}
