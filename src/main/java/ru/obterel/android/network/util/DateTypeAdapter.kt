/*
 * Gson converter between Date and the API's date-time text in both directions, using the device's
 * default time zone.
 */
package ru.obterel.android.network.util

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The API's dates are "yyyy-MM-dd HH:mm:ss" strings. Gson passes a JSON null around it as null.
 */
class DateTypeAdapter : JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * A new formatter on every call, since SimpleDateFormat keeps state and is not thread-safe.
     */
    private fun format() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(format().format(src))

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date =
        format().parse(json.asString)!!
}
