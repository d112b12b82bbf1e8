/*
 * Plain Jackson holder: both limits default to 0 when the config omits them, and unknown keys are
 * ignored.
 */
package com.alravik.android.news.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Cadence of the secondary ad-free toast: shown at most toastViewLimit times, and no more once
 * dismissed toastDismissalCount times.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class AdFreeToastConfig {
    var toastViewLimit: Int = 0
    var toastDismissalCount: Int = 0
}
