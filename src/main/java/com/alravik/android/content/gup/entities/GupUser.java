/*
 * Read-only view of a user profile: identity, names, contact and card-expiry fields, insight
 * values, a piano token, the raw JSON and session flags. Jackson builds a GupUserImpl whenever
 * this interface is the requested type.
 */
package com.alravik.android.content.gup.entities;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.alravik.android.content.gup.impl.GupUserImpl;

@JsonDeserialize(as = GupUserImpl.class)
public interface GupUser {

    String getGuid();

    int getFireflyUserId();

    String getFireflyUserIdString();

    String getEmail();

    String getFirstName();

    String getLastName();

    String getFullName();

    String getWelcomeName();

    String getZipCode();

    String getProfileImageUrl();

    boolean hasMarketAccess();

    String getPianoToken();

    String getRawJson();

    boolean isNewlyCreated();

    String getUserLicenseType();

    String getCreditCardExpirationMonth();

    String getCreditCardExpirationYear();

    String getCohort();

    String getClvScore();

    /**
     * Returns a String, not a boolean, despite the is prefix.
     */
    String isInsiderVisitor();

    String getNetNew();

    String getHazardScore();

    String getProductType();

    String getAnonymousId();

    boolean isAnonymous();

    boolean isAuthenticated();

    boolean meetsAllRequirements();
}
