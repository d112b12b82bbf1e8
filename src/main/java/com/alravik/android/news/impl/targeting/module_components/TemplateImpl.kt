/*
 * Holds a template's type and attributes and builds a news list item from those attributes.
 * transform reads the type first so that AttributesFactory can choose the attributes
 * implementation for it. build and postProcess then hand off to those attributes.
 */
package com.alravik.android.news.impl.targeting.module_components

import android.content.Context

import com.alravik.android.exceptions.InvalidEntityException
import com.alravik.android.news.entities.targeting.Template
import com.alravik.android.news.impl.targeting.AttributesFactory
import com.alravik.android.news.impl.targeting.TransformUtil
import com.alravik.android.news.ui.view.model.NewsListViewModel

class TemplateImpl(val context: Context) : Template {
    var type = ""
    var attributes: Template.Attributes? = null

    override fun build(): NewsListViewModel.NewsListItem? {
        return attributes?.build()
    }

    override fun transform(input: Map<String, *>): TemplateImpl {
        TransformUtil.transform({
            it["type"]?.let { type = it as String }
            // If input has no type, the factory receives the empty default.
            it["attributes"]?.let {
                attributes = AttributesFactory.create(type, context)
                    .transform(it as Map<String, Any>)
            }
        }, input, javaClass.simpleName)
        return this
    }

    @Throws(InvalidEntityException::class)
    override fun postProcess(): Boolean {
        // Without attributes there is nothing to validate, so the template passes.
        return attributes?.postProcess() ?: true
    }
}
