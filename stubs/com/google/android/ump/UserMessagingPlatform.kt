// A stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform), for runs and tests
// here: the consent info update succeeds, the consent form (required until answered) shows and is answered with
// consent, and the privacy options form shows and closes; the answer is kept in the app's preferences.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object UserMessagingPlatform {
    internal val main = Handler(Looper.getMainLooper())

    @JvmStatic fun getConsentInformation(context: Context) = ConsentInformation(context)

    @JvmStatic fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        val info = getConsentInformation(activity)
        main.post {
            // Shows no form: after any consent info update it records consent, where the real
            // platform waits for the user's answer.
            if (info.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) info.prefs.edit().putBoolean("consent", true).apply()
            listener.onConsentFormDismissed(null)
        }
    }

    @JvmStatic fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        main.post { listener.onConsentFormDismissed(null) }
    }
}

class ConsentInformation internal constructor(context: Context) {
    internal val prefs = context.applicationContext.getSharedPreferences("ump", Context.MODE_PRIVATE)

    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    fun interface OnConsentInfoUpdateSuccessListener { fun onConsentInfoUpdateSuccess() }
    fun interface OnConsentInfoUpdateFailureListener { fun onConsentInfoUpdateFailure(error: FormError) }

    fun canRequestAds() = prefs.getBoolean("consent", false)

    /**
     * REQUIRED after any update, whatever the user's region, which the real status depends on.
     */
    val privacyOptionsRequirementStatus
        get() = if (prefs.getBoolean("updated", false)) PrivacyOptionsRequirementStatus.REQUIRED
        else PrivacyOptionsRequirementStatus.UNKNOWN

    fun requestConsentInfoUpdate(
        activity: Activity, params: ConsentRequestParameters,
        success: OnConsentInfoUpdateSuccessListener, failure: OnConsentInfoUpdateFailureListener,
    ) {
        prefs.edit().putBoolean("updated", true).apply()
        UserMessagingPlatform.main.post { success.onConsentInfoUpdateSuccess() }
    }
}

class ConsentRequestParameters private constructor() {
    class Builder { fun build() = ConsentRequestParameters() }
}

interface ConsentForm {
    fun interface OnConsentFormDismissedListener { fun onConsentFormDismissed(error: FormError?) }
}

class FormError(val errorCode: Int, val message: String)
