/*
 * Holds an optional line and column for a GraphQL error.
 */
package com.alravik.android.content

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class GraphQLErrorLocation(var line: Int? = null, var column: Int? = null)
