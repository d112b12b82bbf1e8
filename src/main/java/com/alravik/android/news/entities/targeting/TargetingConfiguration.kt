/*
 * Keeps one process-wide TargetingConfiguration in the companion and fills it either from a remote
 * fetch or lazily from local content. loadTargetingConfig passes the url and the fixed file name
 * to ContentRetriever.loadUntyped. ListenerWrapper then turns the returned map into a
 * TargetingConfigurationImpl, stores it in the shared field and sets remoteConfigLoaded before
 * calling the caller's listener. getTargetingConfig reads the same file name, also handing
 * R.raw.targeting_config to the retriever, but only while the shared field is null. Subclasses
 * place inline modules into news list items through IncludeInlinesRequest and
 * IncludeInlinesResponse.
 */
package com.alravik.android.news.entities.targeting

import android.content.Context
import android.util.Log

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.PostProcessable
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.exceptions.InvalidEntityException
import com.alravik.android.news.R
import com.alravik.android.news.impl.targeting.TargetingConfigurationImpl
import com.alravik.android.news.ui.view.model.NewsListViewModel

import java.io.File
import java.io.Serializable

abstract class TargetingConfiguration : Serializable, PostProcessable {
    companion object {
        /**
         * Shared cache read and written by setTargetingConfig, getTargetingConfig and
         * ListenerWrapper; a successful remote response replaces whatever is here.
         */
        @JvmStatic
        var targetingConfiguration: TargetingConfiguration? = null
        /**
         * Set to true only by ListenerWrapper.onResponse after a successful transform; no shown
         * code resets it.
         */
        @JvmStatic
        var remoteConfigLoaded: Boolean = false

        @JvmStatic
        val version: Double = 1.1

        @JvmStatic
        val serialVersionUID: Long = 5539269169850890571L
        private const val TAG = "TargetingConfiguration"

        @JvmStatic
        fun setTargetingConfig(config: TargetingConfiguration?) {
            targetingConfiguration = config
        }

        @JvmStatic
        fun loadTargetingConfig(
            context: Context,
            url: String,
            listener: ContentRetrievalListener<TargetingConfiguration>
        ): CancelableRequest {
            val fileName = getFileName(context)
            return ContentRetriever.loadUntyped(
                url,
                fileName,
                ListenerWrapper(listener, fileName, context)
            )
        }

        @JvmStatic
        fun getTargetingConfig(context: Context): TargetingConfiguration? {
            // A cached value skips the local read, so a remote result stored earlier is kept
            // instead of the local content.
            if (targetingConfiguration == null) {
                Log.d(TAG, "TargetingConfiguration is null, reloading")
                val jsonConfig = ContentRetriever.getUntyped(
                    context,
                    getFileName(context),
                    R.raw.targeting_config
                )
                try {
                    targetingConfiguration =
                        TargetingConfigurationImpl(context).transform(jsonConfig)
                } catch (e: InvalidEntityException) {
                    e.printStackTrace()
                }
            }

            // postProcess runs on every call, cached or not, so the same object is post-processed
            // repeatedly.
            targetingConfiguration?.apply { postProcess() }

            return targetingConfiguration
        }

        @JvmStatic
        fun isRemoteConfigLoaded(): Boolean {
            return remoteConfigLoaded
        }

        @JvmStatic
        fun getFileName(context: Context): String {
            return "/targeting_config.json"
        }
    }

    class ListenerWrapper(
        private val innerListener: ContentRetrievalListener<TargetingConfiguration>?,
        private val fileName: String?,
        private val context: Context
    ) : ContentRetrievalListener<Map<String, Any>> {
        override fun onResponse(data: Map<String, Any>?) {
            try {
                targetingConfiguration = TargetingConfigurationImpl(context).transform(data)
                remoteConfigLoaded = true
                innerListener?.onResponse(targetingConfiguration)
            } catch (e: InvalidEntityException) {
                if (fileName != null) {
                    val deleted = File(fileName).delete()
                    if (!deleted) {
                        Log.d(TAG, "Failed to delete targeting config file after parse error")
                    }
                }
                innerListener?.onError(e)
            }
        }

        override fun onError(e: Exception?) {
            innerListener?.onError(e)
        }
    }

    abstract fun mapInlineModules(
        context: Context,
        request: IncludeInlinesRequest
    ): IncludeInlinesResponse

    class IncludeInlinesRequest {
        lateinit var module: NavModule
        lateinit var listItems: MutableList<NewsListViewModel.NewsListItem>
    }

    class IncludeInlinesResponse {
        lateinit var listItems: List<NewsListViewModel.NewsListItem>
        lateinit var positions: List<Int>
    }
}
