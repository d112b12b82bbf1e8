package com.alravik.android.news.impl.targeting.templates.configurable_attrs

/**
 * A plain view is a container: its background and subviews come from the view itself, so it reads
 * nothing from its additionalInfo.
 */
class PlainViewAttributes : ConfigurableViewAttributes() {
    override fun transform(input: Map<String, Any>): PlainViewAttributes = this
}
