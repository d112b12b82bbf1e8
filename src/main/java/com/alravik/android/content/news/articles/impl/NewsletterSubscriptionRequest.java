/*
 * Builds the JSON body of a newsletter sign-up. Jackson writes the final fields under their
 * JsonProperty names, even though the class has no getters. Each request carries exactly one
 * publication list.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * The body of a newsletter subscription:
 * {"email":..,"businessUnitCode":..,"publications":[{"listCode":..,"subscribe":true}]}.
 */
public class NewsletterSubscriptionRequest {
    @JsonProperty("email")
    private final String email;
    @JsonProperty("businessUnitCode")
    private final String businessUnitCode;
    @JsonProperty("publications")
    private final List<PublicationList> publications;

    public NewsletterSubscriptionRequest(String email, String businessUnitCode, PublicationList publication) {
        this.email = email;
        this.businessUnitCode = businessUnitCode;
        // singletonList has a fixed size, so the request always holds exactly one publication and
        // it cannot be changed afterwards.
        this.publications = Collections.singletonList(publication);
    }

    public static class PublicationList {
        @JsonProperty("listCode")
        private final String listCode;
        /**
         * Written as a JSON boolean, not as a string.
         */
        @JsonProperty("subscribe")
        private final boolean subscribe;

        public PublicationList(String listCode, boolean subscribe) {
            this.listCode = listCode;
            this.subscribe = subscribe;
        }
    }
}
