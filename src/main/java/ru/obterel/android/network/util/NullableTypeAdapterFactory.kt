/*
 * Wraps the adapter Gson would otherwise pick in nullSafe, so a null never reaches the wrapped
 * adapter.
 */
package ru.obterel.android.network.util

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

/**
 * Lets every type that Gson adapts read a JSON null as null and write null as a JSON null.
 */
class NullableTypeAdapterFactory : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> =
        gson.getDelegateAdapter(this, type).nullSafe()
}
