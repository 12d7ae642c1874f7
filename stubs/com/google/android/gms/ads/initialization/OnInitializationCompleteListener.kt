// A stand-in for the Google Mobile Ads SDK's initialization listener, for runs and tests here (see ../MobileAds.kt).
package com.google.android.gms.ads.initialization

interface InitializationStatus

fun interface OnInitializationCompleteListener { fun onInitializationComplete(status: InitializationStatus) }
