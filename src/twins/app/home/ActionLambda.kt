/*
 * Packs several callbacks into one zero-argument function object. The integer kind picks the
 * behaviour, and two untyped slots hold the captured values, which are cast back when it runs.
 * Kinds 0 to 2 set a MutableState<Boolean> flag to false and then clear crash state, run a
 * callback or open privacy options. Kinds 3 to 6 forward captured values to callbacks or set a
 * flag. Kind 7 and every other kind build serialization metadata and return it instead of Unit.
 */
package app.home

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState

import com.galriria.vpn.core.AdsManager
import com.galriria.vpn.core.CrashReporter
import com.galriria.vpn.data.PlayBilling
import com.galriria.vpn.data.PromoCfg
import com.galriria.vpn.ui.MainActivity

import kotlin.jvm.internal.Ref
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.internal.EnumDescriptor
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames

/**
 * Callback without arguments; [kind] selects the action, [first] and [second] hold its captured values.
 */
class ActionLambda(private val kind: Int, private val first: Any?, private val second: Any?) : () -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // A kind that does not match the slot types fails only when invoked, with a
        // ClassCastException.
        when (kind) {
            0 -> {
                CrashReporter.clear(first as MainActivity)
                (second as MutableState<Boolean>).value = false
            }
            // The flag is set false before the callback runs, so the callback already sees it as
            // false.
            1 -> {
                (second as MutableState<Boolean>).value = false
                (first as () -> Unit).invoke()
            }
            2 -> {
                (second as MutableState<Boolean>).value = false
                val context = first as Context
                // If the context is not an Activity, the flag is still cleared but no privacy
                // options are shown.
                val activity = context as? Activity
                if (activity != null) {
                    AdsManager.showPrivacyOptions(activity)
                }
            }
            3 -> (first as (PromoCfg) -> Unit).invoke(second as PromoCfg)
            // The first callback always runs before the second.
            4 -> {
                (first as () -> Unit).invoke()
                (second as () -> Unit).invoke()
            }
            5 -> (first as (PlayBilling.Offer) -> Unit).invoke(second as PlayBilling.Offer)
            // The BooleanRef is set before the second callback runs, so that callback can already
            // read true.
            6 -> {
                (first as Ref.BooleanRef).element = true
                (second as () -> Unit).invoke()
            }
            7 -> {
                val serializer = first as EnumSerializer<*>
                // The descriptor is sized to the serializer's constant count and named from the
                // second slot.
                val enumDescriptor = EnumDescriptor(second as String, serializer.values.size)
                for (enumConstant in serializer.values) {
                    // Each constant is added under its name and marked non-optional, in the
                    // serializer's order.
                    enumDescriptor.addElement(enumConstant.name, false)
                }
                return enumDescriptor
            }
            else -> {
                // Maps each alternative name to its element index; LinkedHashMap keeps the order
                // in which names were found.
                val names = LinkedHashMap<String, Int>()
                val json = second as Json
                val descriptor = first as SerialDescriptor
                validateDescriptor(descriptor, json)

                for (i in 0 until descriptor.elementsCount) {
                    // Only the first JsonNames annotation of an element counts, and elements
                    // without one add nothing.
                    for (name in (descriptor.getElementAnnotations(i).firstNotNullOfOrNull { it as? JsonNames }?.names ?: emptyArray())) {
                        val entityName = if (descriptor.kind == SerialKind.ENUM) "enum value" else "property"
                        // A name seen twice throws. For example, if elements 0 and 2 both list
                        // "id", the check fails at element 2 and names both elements.
                        if (names.containsKey(name)) throw SerializationException("The suggested name '$name' for $entityName ${descriptor.getElementName(i)} is already one of the names for $entityName ${descriptor.getElementName(names.getValue(name))} in $descriptor")
                        names[name] = i
                    }
                }

                // When no element has alternative names, an empty map is returned instead of the
                // empty LinkedHashMap.
                return if (names.isEmpty()) emptyMap<String, Int>() else names
            }
        }
        // Kinds 0 to 6 reach this line and return Unit.
        return Unit
    }
}
