/*
 * Carries the newsletter service's reply status and message; with no setters, the fields are
 * filled only by Jackson, which skips any other JSON keys.
 */
package com.alravik.android.content.news.articles.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The newsletter service's answer to a subscription.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsletterPublicationResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
