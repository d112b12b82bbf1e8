/*
 * Jackson binding types for a GraphQL reply. Every class skips unknown fields, and because each
 * property has a default, Kotlin gives each class the no-argument constructor Jackson builds it
 * with.
 */
package com.alravik.android.content

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The GraphQL envelope: {"data":{"response": ...}} on success, "errors" when the query failed.
 * The response is kept untyped and converted to the requested type afterwards.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ContentApiResponse(
    var data: ContentApiData? = null,
    var errors: List<GraphQLError>? = null
)

/**
 * Holds whatever JSON sat under "response", as the plain maps, lists and scalars Jackson makes for
 * an Any target.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class ContentApiData(var response: Any? = null)

/**
 * One entry of "errors"; both fields stay null when the server leaves them out.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class GraphQLError(var message: String? = null, var locations: List<GraphQLErrorLocation>? = null)
