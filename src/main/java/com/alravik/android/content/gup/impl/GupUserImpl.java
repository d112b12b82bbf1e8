/*
 * Receives the user-profile JSON through setters into nested holders (meta flags, a jwts token,
 * and a response object with ids, user data and insights). transform() then copies the meta flags
 * and user-data values into the plain fields the getters return. The profile fields and flags are
 * assigned only in transform(), while the insight getters read the insights holder directly.
 * getGuid, getAnonymousId and getPianoToken return values set while parsing. Unknown JSON keys are
 * ignored instead of failing.
 */
package com.alravik.android.content.gup.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.gup.entities.GupUser;
import com.alravik.android.exceptions.InvalidEntityException;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GupUserImpl implements GupUser, Transformable {
    /**
     * Filled by GupContent.deserializeGupUser with the text this object was parsed from.
     */
    private String rawJson;
    /**
     * Stays 0 until transform() copies it from user data.
     */
    private int fireflyUserId;
    private String fireflyUserIdString;
    private String email;
    private String firstName;
    private String lastName;
    private String fullName;
    private String welcomeName;
    private String zipCode;
    private String profileImageUrl;
    private boolean hasMarketAccess;
    private String pianoToken;
    private String userLicenseType;
    private String creditCardExpirationMonth;
    private String creditCardExpirationYear;
    /**
     * Kept from the response holder as the source that transform() copies profile fields from.
     */
    private UserDataImpl userData;
    private GupUserInsights insights;
    private String anonymousId;
    /**
     * These three flags stay false until transform() copies them from the meta holder.
     */
    private boolean isAnonymous;
    private boolean isAuthenticated;
    private boolean meetsAllRequirements;
    private String userId;
    /**
     * Taken from the "meta" key; transform() throws without it.
     */
    private GupUserMeta metaData;

    @Override
    public String getGuid() {
        // Comes from the response holder's userId, not from a key named guid.
        return userId;
    }

    @Override
    public int getFireflyUserId() {
        return fireflyUserId;
    }

    @Override
    public String getFireflyUserIdString() {
        return fireflyUserIdString;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getFullName() {
        return fullName;
    }

    @Override
    public String getWelcomeName() {
        return welcomeName;
    }

    @Override
    public String getZipCode() {
        return zipCode;
    }

    @Override
    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    @Override
    public boolean hasMarketAccess() {
        return hasMarketAccess;
    }

    @Override
    public String getUserLicenseType() {
        return userLicenseType;
    }

    @Override
    public boolean isAnonymous() {
        return isAnonymous;
    }

    @Override
    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    @Override
    public boolean meetsAllRequirements() {
        return meetsAllRequirements;
    }

    @Override
    public String getAnonymousId() {
        return anonymousId;
    }

    @Override
    public String getCreditCardExpirationMonth() {
        return creditCardExpirationMonth;
    }

    @Override
    public String getCreditCardExpirationYear() {
        return creditCardExpirationYear;
    }

    @Override
    public String getCohort() {
        // The insight getters read the insights holder copied in setResponse; no flattened field
        // backs them.
        return insights.cohort;
    }

    @Override
    public String getClvScore() {
        return insights.clv_score;
    }

    @Override
    public String isInsiderVisitor() {
        return insights.insiderVisitor;
    }

    @Override
    public String getNetNew() {
        return insights.netNew;
    }

    @Override
    public String getHazardScore() {
        return insights.hazardScore;
    }

    @Override
    public String getProductType() {
        return insights.productType;
    }

    @JsonProperty("meta")
    private void setMetaData(GupUserMeta metaData) {
        this.metaData = metaData;
    }

    /**
     * Only a non-null jwts object with a non-null token overwrites pianoToken. If transform()
     * later finds a non-null user-data JWT, that value wins: a jwts token "a" and a user JWT "b"
     * leave "b".
     */
    @JsonProperty("jwts")
    private void setUserJwts(GupUserJwts jwts) {
        if (jwts != null && jwts.jwtsToken != null) {
            this.pianoToken = jwts.jwtsToken;
        }
    }


    @Override
    public String getPianoToken() {
        return pianoToken;
    }

    /**
     * Copies the four values out of the nested response object. userData and insights stay whole
     * for transform() and the insight getters.
     */
    private void setResponse(GupUserResponse response) {
        this.anonymousId = response.anonymousId;
        this.userData = response.userData;
        this.insights = response.insights;
        this.userId = response.userId;
    }

    @Override
    public String getRawJson() {
        return rawJson;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    @Override
    public boolean isNewlyCreated() {
        // False when no user data was received.
        return userData != null ? userData.isNewlyCreated() : false;
    }

    /**
     * Maps JSON names that differ from the getter names: isAuthenticatedInCurrentContext feeds
     * isAuthenticated and allRequirementsMet feeds meetsAllRequirements, both copied over in
     * transform().
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class GupUserMeta {
        private boolean isAnonymous;
        private boolean isAuthenticated;
        private boolean meetsAllRequirements;

        @JsonProperty("isAnonymous")
        public void setAnonymous(boolean anonymous) {
            isAnonymous = anonymous;
        }

        @JsonProperty("isAuthenticatedInCurrentContext")
        public void setAuthenticated(boolean authenticated) {
            isAuthenticated = authenticated;
        }

        @JsonProperty("allRequirementsMet")
        public void setAllRequirementsMet(boolean allRequirementsMet) {
            this.meetsAllRequirements = allRequirementsMet;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class GupUserJwts {
        String jwtsToken;

        private void setPiano(String piano) {
            this.jwtsToken = piano;
        }
    }

    /**
     * Holder whose four values reach the outer object only through setResponse; its user data is
     * filled by setUser.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static class GupUserResponse {
        private String anonymousId;
        private UserDataImpl userData;
        private GupUserInsights insights;
        private String userId;

        private void setAnonymousId(String anonymousId) {
            this.anonymousId = anonymousId;
        }

        private void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUser(UserDataImpl userData) {
            this.userData = userData;
        }

        private void setInsights(GupUserInsights insights) {
            this.insights = insights;
        }

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static class GupUserInsights {
        private String cohort;
        private String clv_score;
        private String insiderVisitor;
        private String netNew;
        private String hazardScore;
        private String productType;

        @JsonProperty("cohort")
        public void setCohort(String cohort) {
            this.cohort = cohort;
        }
        @JsonProperty("clv_score")
        public void setClv_score(String clv_score) {
            this.clv_score = clv_score;
        }
        @JsonProperty("insiderVisitor")
        public void setInsiderVisitor(String insiderVisitor) {
            this.insiderVisitor = insiderVisitor;
        }
        @JsonProperty("netNew")
        public void setNetNew(String netNew) {
            this.netNew = netNew;
        }

        @JsonProperty("hazardScore")
        public void setHazardScore(String hazardScore) {
            this.hazardScore = hazardScore;
        }

        @JsonProperty("productType")
        public void setProductType(String productType) {
            this.productType = productType;
        }
    }

    /**
     * Copies in a fixed order, meta flags first and then user data. Missing meta throws before
     * anything is copied. Missing user data throws after the three flags are already set, so a
     * caught "No user data" error leaves flags but no profile fields. pianoToken changes only when
     * the user data carries a JWT; otherwise the jwts value stays.
     */
    @Override
    public void transform() throws InvalidEntityException {
        if (metaData == null) {
            throw new InvalidEntityException("No MetaData");
        }
        meetsAllRequirements = metaData.meetsAllRequirements;
        isAnonymous = metaData.isAnonymous;
        isAuthenticated = metaData.isAuthenticated;
        if (userData == null) {
            throw new InvalidEntityException("No user data");
        }
        fireflyUserId = userData.getFireflyUserId();
        fireflyUserIdString = userData.getFireflyUserIdString();
        email = userData.getEmail();
        firstName = userData.getFirstName();
        lastName = userData.getLastName();
        fullName = userData.getFullName();
        welcomeName = userData.getWelcomeName();
        zipCode = userData.getZipCode();
        profileImageUrl = userData.getProfileImageUrl();
        hasMarketAccess = userData.hasMarketAccess();
        userLicenseType = userData.getUserLicenseType();
        creditCardExpirationMonth = userData.getCreditCardExpirationMonth();
        creditCardExpirationYear = userData.getCreditCardExpirationYear();
        if (userData.getPianoJWT() != null) {
            pianoToken = userData.getPianoJWT();
        }
    }
}
