/*
 * Binds a user-service user object and derives display values from it. Each field maps to the JSON
 * key of its annotation; missing strings stay null and missing booleans stay false. The name
 * getters fill gaps by falling back on other fields.
 */
package com.alravik.android.content.gup.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "user" object of a user-service response: {"fireflyUserId","email","firstName","lastName",
 * "fullName","welcomeName","zipCode","profileImageUrl","hasMarketAccess","userLicenseType",
 * "creditCardExpirationMonth","creditCardExpirationYear","newlyCreated","pianoJWT"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDataImpl {
    /**
     * Kept as the raw string; getFireflyUserId parses it again on every call.
     */
    @JsonProperty("fireflyUserId")
    private String fireflyUserId;
    @JsonProperty("email")
    private String email;
    @JsonProperty("firstName")
    private String firstName;
    @JsonProperty("lastName")
    private String lastName;
    @JsonProperty("fullName")
    private String fullName;
    @JsonProperty("welcomeName")
    private String welcomeName;
    @JsonProperty("zipCode")
    private String zipCode;
    @JsonProperty("profileImageUrl")
    private String profileImageUrl;
    /**
     * The JSON key "hasMarketAccess" binds to this field, which hasMarketAccess() returns.
     */
    @JsonProperty("hasMarketAccess")
    private boolean marketAccess;
    @JsonProperty("userLicenseType")
    private String userLicenseType;
    /**
     * Month and year stay strings exactly as sent; nothing here parses them.
     */
    @JsonProperty("creditCardExpirationMonth")
    private String creditCardExpirationMonth;
    @JsonProperty("creditCardExpirationYear")
    private String creditCardExpirationYear;
    /**
     * True only when the JSON says so; an absent key means false.
     */
    @JsonProperty("newlyCreated")
    private boolean newlyCreated;
    /**
     * Returned as received; nothing here decodes it.
     */
    @JsonProperty("pianoJWT")
    private String pianoJWT;

    public boolean isNewlyCreated() {
        return newlyCreated;
    }

    /**
     * The numeric user id; 0 when it is missing or not a number.
     */
    public int getFireflyUserId() {
        try {
            // Examples: "12345" gives 12345, while "abc" and "3000000000", which is past the int
            // range, both give 0.
            return fireflyUserId == null ? 0 : Integer.parseInt(fireflyUserId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getFireflyUserIdString() {
        // The value as received, null when the key is absent.
        return fireflyUserId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * The full name given, else first and last name joined.
     */
    public String getFullName() {
        // Example: with no fullName, first name "A" and last name "B" give "A B"; only one of them
        // gives that one alone; neither gives null.
        if (fullName != null) {
            return fullName;
        }
        if (firstName == null) {
            return lastName;
        }
        return lastName == null ? firstName : firstName + " " + lastName;
    }

    /**
     * The name to greet the user with: the welcome name, else the first name, else the email.
     */
    public String getWelcomeName() {
        if (welcomeName != null) {
            return welcomeName;
        }
        // When all three are null, the result is null.
        return firstName != null ? firstName : email;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public boolean hasMarketAccess() {
        return marketAccess;
    }

    public String getUserLicenseType() {
        return userLicenseType;
    }

    public String getCreditCardExpirationMonth() {
        return creditCardExpirationMonth;
    }

    public String getCreditCardExpirationYear() {
        return creditCardExpirationYear;
    }

    public String getPianoJWT() {
        return pianoJWT;
    }
}
