/*
 * Standalone helpers with no shared state: integer sums that add a tag size from zzfx.zzy,
 * zziaw.zzA or zzjj.zzA to two or three values, name lookups for two sets of codes 1 to 6, string
 * and StringBuilder joins, a Parcel reader, map and Bundle writers, and two logging calls through
 * zzee.zzc. Each helper works only on its arguments, except putCurrentTimeMillis, which reads the
 * time from zzt.zzk().
 */
package app.util

import O.p
import android.os.Bundle
import android.os.Parcel
import com.google.android.gms.ads.internal.zzt
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.internal.ads.zzee
import com.google.android.gms.internal.ads.zziaw
import com.google.android.gms.internal.measurement.zzjj
import com.google.android.gms.internal.play_billing.zzfx
import java.util.HashMap

fun billingTagSizePlus3(tag: Int, first: Int, second: Int, third: Int): Int {
    return zzfx.zzy(tag) + first + second + third
}

/**
 * Codes outside 1 to 6, including 0, return the four-letter text "null" rather than a Kotlin null.
 */
fun getNetworkTypeName(type: Int): String = when (type) {
    1 -> "NOT_REQUIRED"
    2 -> "CONNECTED"
    3 -> "UNMETERED"
    4 -> "NOT_ROAMING"
    5 -> "METERED"
    6 -> "TEMPORARILY_UNMETERED"
    else -> "null"
}

/**
 * Uses the same 1 to 6 range and "null" fallback as above; for example, 4 gives FAILED.
 */
fun getWorkStateName(state: Int): String = when (state) {
    1 -> "ENQUEUED"
    2 -> "RUNNING"
    3 -> "SUCCEEDED"
    4 -> "FAILED"
    5 -> "BLOCKED"
    6 -> "CANCELLED"
    else -> "null"
}

// True for SUCCEEDED, FAILED and CANCELLED.
fun isFinishedState(state: Int): Boolean = state == 3 || state == 4 || state == 6

/**
 * The minus sign counts as a character, so value -5 gives 2 plus extra.
 */
fun decimalLengthPlus(value: Int, extra: Int): Int {
    return value.toString().length + extra
}

fun adsTagSizePlus2(tag: Int, first: Int, second: Int): Int {
    return zziaw.zzA(tag) + first + second
}

/**
 * The multiplication happens before the integer division, which truncates: 7, 3, 2 and 1 give
 * 21/2+1 = 11. The product can overflow Int.
 */
fun scaleThenAdd(value: Int, numerator: Int, denominator: Int, offset: Int): Int {
    return value * numerator / denominator + offset
}

fun lengthPlus(first: Int, second: Int, text: String): Int {
    return text.length + first + second
}

/**
 * list.hashCode() depends on the elements, so equal lists with the same seed and multiplier give
 * equal results.
 */
fun hashStep(seed: Int, multiplier: Int, list: List<*>): Int {
    return (list.hashCode() + seed) * multiplier
}

// Reads the wrapper from the reply and recycles the parcel.
fun readObjectWrapper(parcel: Parcel): IObjectWrapper {
    // The binder must be read before recycle(), because the parcel must not be used after it is
    // recycled.
    val wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
    parcel.recycle()
    return wrapper
}

fun concatInt(value: Int, prefix: String): String {
    // For example, concatInt(5, "id") gives "id5".
    return StringBuilder(prefix).append(value).toString()
}

// Reads a string resource inside its own composer group.
fun groupedString(composer: p, groupKey: Int, resId: Int, resourceComposer: p, endFlag: Boolean): String {
    composer.U(groupKey)
    val text = r2.f_2.E0(resId, resourceComposer)
    composer.p(endFlag)
    return text
}

fun concatStrings(first: String, second: String): String {
    return StringBuilder(first).append(second).toString()
}

/**
 * The caller's builder is also changed, and the returned string includes whatever it held before.
 */
fun appendIntAndChar(builder: StringBuilder, value: Int, suffix: Char): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun appendStringIntString(builder: StringBuilder, prefix: String, value: Int, suffix: String): String {
    builder.append(prefix)
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun appendTwoStrings(builder: StringBuilder, first: String, second: String): String {
    builder.append(first)
    builder.append(second)
    return builder.toString()
}

fun builderWithInt(value: Int, prefix: String, suffix: String): StringBuilder {
    return StringBuilder(prefix).append(value).append(suffix)
}

fun builderOf3(first: String, second: String, third: String): StringBuilder {
    return StringBuilder(first).append(second).append(third)
}

fun builderOf5(first: String, second: String, third: String, fourth: String, fifth: String): StringBuilder {
    return StringBuilder(first).append(second).append(third).append(fourth).append(fifth)
}

/**
 * Throws only when ptr is exactly 0. The message first passes through l_2.g, and the exception
 * through l_2.i, before the throw.
 */
fun checkNotNullOrThrow(ptr: Int, message: String) {
    if (ptr == 0) {
        val e = NullPointerException(kotlin.jvm.internal.l_2.g(message))
        kotlin.jvm.internal.l_2.i(e, kotlin.jvm.internal.l_2::class.java.name)
        throw e
    }
}

/**
 * The Ints are stored boxed; if both keys are equal, second overwrites first.
 */
fun putTwoInts(first: Int, map: HashMap<Any?, Any?>, firstKey: String, second: Int, secondKey: String) {
    map[firstKey] = first
    map[secondKey] = second
}

fun putCurrentTimeMillis(bundle: Bundle, key: String) {
    // Any earlier value under key is replaced.
    bundle.putLong(key, zzt.zzk().currentTimeMillis())
}

/**
 * A null suffix is appended as the text "null".
 */
fun logConcat(suffix: String?, prefix: String, tag: String) {
    zzee.zzc(tag, prefix + suffix)
}

/**
 * The caller's builder keeps the appended text after the log call.
 */
fun appendAndLog(builder: StringBuilder, text: String, value: Int, tag: String) {
    builder.append(text)
    builder.append(value)
    zzee.zzc(tag, builder.toString())
}

fun measurementTagSizePlus2(tag: Int, first: Int, second: Int): Int {
    return zzjj.zzA(tag) + first + second
}

/**
 * For example, 5, 3, 2 and 1 give 5+3-2+1 = 7.
 */
fun addSubAdd(first: Int, second: Int, subtracted: Int, last: Int): Int {
    return first + second - subtracted + last
}

fun billingTagSizePlus2(tag: Int, first: Int, second: Int): Int {
    return zzfx.zzy(tag) + first + second
}

fun adsTagSizePlus3(tag: Int, first: Int, second: Int, third: Int): Int {
    return zziaw.zzA(tag) + first + second + third
}

fun measurementTagSizePlus3(tag: Int, first: Int, second: Int, third: Int): Int {
    return zzjj.zzA(tag) + first + second + third
}
