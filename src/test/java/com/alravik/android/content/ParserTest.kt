/*
 * Checks that deserializeGupUser binds a user response's meta, jwts and response fields into one
 * user object, and returns null when transform rejects it.
 */
package com.alravik.android.content

import com.alravik.android.content.gup.GupContent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParserTest {

    /**
     * Hands the parser the JSON twice: once as a stream and once as the raw string.
     */
    private fun parse(json: String) = GupContent.deserializeGupUser(json.byteInputStream(), json)

    @Test
    fun userResponseBindsPrivateSettersAndIsTransformedOrRejected() {
        val user = parse("""{"meta":{"isAnonymous":false,"isAuthenticatedInCurrentContext":true,"allRequirementsMet":true},
            "jwts":{"piano":"jwt-1"},
            "response":{"anonymousId":"anon-1","userId":"u-1",
              "user":{"email":"reader@example.com","firstName":"Ana","lastName":"Reyes","fireflyUserId":"42","hasMarketAccess":true}}}""")!!
        assertEquals("reader@example.com", user.email)
        // fullName joins the first and last names with a space, welcomeName is the first name
        // alone, and the user id given as a string is read as the number 42.
        assertEquals("Ana Reyes", user.fullName)
        assertEquals("Ana", user.welcomeName)
        assertEquals(42, user.fireflyUserId)
        assertEquals("jwt-1", user.pianoToken)
        assertEquals("anon-1", user.anonymousId)
        assertTrue(user.isAuthenticated && user.hasMarketAccess())
        // without meta, transform() rejects the user and parsing gives nothing
        assertNull(parse("""{"response":{"user":{"email":"reader@example.com"}}}"""))
    }
}
