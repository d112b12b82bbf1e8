/*
 * Jackson maps the config object onto private fields through @JsonProperty, ignoring unknown keys,
 * and the class exposes them only through getters, so values stay as they were read. Absent keys
 * leave the defaults: paywall type NONE, flags false, counts 0 and every text empty. The texts
 * fall into two modal families, the meter modal and the plain modal, and each has reTarget
 * counterparts for some of its texts. Nothing checks the values, so a negative count or an empty
 * button text passes through unchanged.
 */
package com.alravik.android.news.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Paywall (Firefly) settings from the app config "fireflyConfig" object: which paywall applies,
 * how much of a paywalled article shows, and the texts of the meter and trial modals.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FireflyConfig {

    /** NONE: no paywall; METER: a monthly number of free articles; ASSET: paywalled assets. */
    public enum PayWallType {
        /**
         * These constant names are the strings Jackson matches in paywallType, so renaming one
         * changes the config value it accepts.
         */
        NONE,
        METER,
        ASSET
    }

    /**
     * Read by enum name; when the key is missing, the type stays NONE.
     */
    @JsonProperty("paywallType")
    private PayWallType paywallType = PayWallType.NONE;
    @JsonProperty("fireflyDisabled")
    private boolean fireflyDisabled;
    @JsonProperty("premiumPaywallEnabled")
    private boolean premiumPaywallEnabled;
    @JsonProperty("premiumPaywallBlockerModalEnabled")
    private boolean premiumPaywallBlockerModalEnabled;
    @JsonProperty("numberOfVisibleParagraphs")
    private int numberOfVisibleParagraphs;
    @JsonProperty("paywallCharacterCount")
    private int paywallCharacterCount;

    /**
     * Support and price texts are kept as given and default to empty when absent.
     */
    @JsonProperty("supportEmail")
    private String supportEmail = "";
    @JsonProperty("supportPhone")
    private String supportPhone = "";
    @JsonProperty("subscriptionPrice")
    private String subscriptionPrice = "";

    /**
     * Meter modal texts: only the description and the positive button have reTarget counterparts,
     * and the title and negative button have none.
     */
    @JsonProperty("paywallMeterModalTitle")
    private String paywallMeterModalTitle = "";
    @JsonProperty("paywallMeterModalDescription")
    private String paywallMeterModalDescription = "";
    @JsonProperty("paywallMeterModalPositiveBtn")
    private String paywallMeterModalPositiveBtn = "";
    @JsonProperty("paywallMeterModalNegativeBtn")
    private String paywallMeterModalNegativeBtn = "";
    @JsonProperty("reTargetPaywallMeterModalDescription")
    private String reTargetPaywallMeterModalDescription = "";
    @JsonProperty("reTargetPaywallMeterModalPositiveBtn")
    private String reTargetPaywallMeterModalPositiveBtn = "";

    /**
     * Plain modal texts: reTarget counterparts exist for title, description and positive button,
     * but not for the negative button or the sub text.
     */
    @JsonProperty("modalTitle")
    private String modalTitle = "";
    @JsonProperty("modalDescription")
    private String modalDescription = "";
    @JsonProperty("modalPositiveButton")
    private String modalPositiveButton = "";
    @JsonProperty("modalNegativeButton")
    private String modalNegativeButton = "";
    @JsonProperty("modalButtonSubText")
    private String modalButtonSubText = "";
    @JsonProperty("reTargetModalTitle")
    private String reTargetModalTitle = "";
    @JsonProperty("reTargetModalDescription")
    private String reTargetModalDescription = "";
    @JsonProperty("reTargetModalPositiveButton")
    private String reTargetModalPositiveButton = "";

    /**
     * Not null unless the config sends an explicit null, since the field starts at NONE.
     */
    public PayWallType getPaywallType() {
        return paywallType;
    }

    /**
     * Each flag is false when its key is absent from the config.
     */
    public boolean isFireflyDisabled() {
        return fireflyDisabled;
    }

    public boolean isPremiumPaywallEnabled() {
        return premiumPaywallEnabled;
    }

    public boolean isPremiumPaywallBlockerModalEnabled() {
        return premiumPaywallBlockerModalEnabled;
    }

    /** Paragraphs of a paywalled article shown before the paywall. */
    public int getNumberOfVisibleParagraphs() {
        return numberOfVisibleParagraphs;
    }

    /** Characters of a paywalled article shown before the paywall. */
    public int getPaywallCharacterCount() {
        return paywallCharacterCount;
    }

    /**
     * The text getters below return the stored string as is, and an empty string for an absent
     * key.
     */
    public String getSupportEmail() {
        return supportEmail;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public String getSubscriptionPrice() {
        return subscriptionPrice;
    }

    public String getPaywallMeterModalTitle() {
        return paywallMeterModalTitle;
    }

    public String getPaywallMeterModalDescription() {
        return paywallMeterModalDescription;
    }

    public String getPaywallMeterModalPositiveBtn() {
        return paywallMeterModalPositiveBtn;
    }

    public String getPaywallMeterModalNegativeBtn() {
        return paywallMeterModalNegativeBtn;
    }

    public String getReTargetPaywallMeterModalDescription() {
        return reTargetPaywallMeterModalDescription;
    }

    public String getReTargetPaywallMeterModalPositiveBtn() {
        return reTargetPaywallMeterModalPositiveBtn;
    }

    public String getModalTitle() {
        return modalTitle;
    }

    public String getModalDescription() {
        return modalDescription;
    }

    public String getModalPositiveButton() {
        return modalPositiveButton;
    }

    public String getModalNegativeButton() {
        return modalNegativeButton;
    }

    public String getModalButtonSubText() {
        return modalButtonSubText;
    }

    public String getReTargetModalTitle() {
        return reTargetModalTitle;
    }

    public String getReTargetModalDescription() {
        return reTargetModalDescription;
    }

    public String getReTargetModalPositiveButton() {
        return reTargetModalPositiveButton;
    }
}
