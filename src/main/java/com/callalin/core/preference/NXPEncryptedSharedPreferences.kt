package com.callalin.core.preference

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * SharedPreferences whose values are stored AES-GCM enciphered (as "type:value" text), under a
 * random key kept in the app's private preferences "<name>_key". Keys stay plain.
 */
class NXPEncryptedSharedPreferences(context: Context, name: String) : SharedPreferences {
    private val store: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val key: SecretKeySpec = loadKey(context.getSharedPreferences("${name}_key", Context.MODE_PRIVATE))

    private fun loadKey(keyStore: SharedPreferences): SecretKeySpec {
        val stored = keyStore.getString("key", null)
        val bytes = if (stored != null) {
            Base64.decode(stored, Base64.NO_WRAP)
        } else {
            ByteArray(16).also {
                SecureRandom().nextBytes(it)
                keyStore.edit().putString("key", Base64.encodeToString(it, Base64.NO_WRAP)).commit()
            }
        }
        return SecretKeySpec(bytes, "AES")
    }

    private fun encrypt(plain: String): String {
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    private fun decrypt(stored: String): String? = try {
        val bytes = Base64.decode(stored, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, 12))
        String(cipher.doFinal(bytes, 12, bytes.size - 12), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }

    private fun read(key: String): Pair<String, String>? =
        store.getString(key, null)?.let(::decrypt)?.let { it.substringBefore(':') to it.substringAfter(':') }

    override fun getAll(): MutableMap<String, *> =
        store.all.keys.associateWith { k -> read(k)?.let { (type, value) -> parse(type, value) } }.toMutableMap()

    private fun parse(type: String, value: String): Any? = when (type) {
        "s" -> value
        "i" -> value.toInt()
        "l" -> value.toLong()
        "f" -> value.toFloat()
        "b" -> value.toBoolean()
        "set" -> if (value.isEmpty()) emptySet<String>() else value.split('\u0000').toSet()
        else -> null
    }

    override fun getString(key: String, defValue: String?): String? = read(key)?.second ?: defValue

    override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? =
        read(key)?.let { (type, value) -> (parse(type, value) as? Set<*>)?.map { it.toString() }?.toMutableSet() } ?: defValues

    override fun getInt(key: String, defValue: Int): Int = read(key)?.second?.toIntOrNull() ?: defValue

    override fun getLong(key: String, defValue: Long): Long = read(key)?.second?.toLongOrNull() ?: defValue

    override fun getFloat(key: String, defValue: Float): Float = read(key)?.second?.toFloatOrNull() ?: defValue

    override fun getBoolean(key: String, defValue: Boolean): Boolean = read(key)?.second?.toBooleanStrictOrNull() ?: defValue

    override fun contains(key: String): Boolean = store.contains(key)

    override fun edit(): SharedPreferences.Editor = Editor(store.edit())

    private val listeners = mutableMapOf<SharedPreferences.OnSharedPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener>()

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        val wrapper = synchronized(listeners) {
            listeners.getOrPut(listener) {
                SharedPreferences.OnSharedPreferenceChangeListener { _, k ->
                    listener.onSharedPreferenceChanged(this@NXPEncryptedSharedPreferences, k)
                }
            }
        }
        store.registerOnSharedPreferenceChangeListener(wrapper)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(listeners) { listeners.remove(listener) }?.let { store.unregisterOnSharedPreferenceChangeListener(it) }
    }

    private inner class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor {
        private fun put(key: String, type: String, value: String) = apply { editor.putString(key, encrypt("$type:$value")) }

        override fun putString(key: String, value: String?) =
            if (value == null) remove(key) else put(key, "s", value)

        override fun putStringSet(key: String, values: MutableSet<String>?) =
            if (values == null) remove(key) else put(key, "set", values.joinToString("\u0000"))

        override fun putInt(key: String, value: Int) = put(key, "i", value.toString())

        override fun putLong(key: String, value: Long) = put(key, "l", value.toString())

        override fun putFloat(key: String, value: Float) = put(key, "f", value.toString())

        override fun putBoolean(key: String, value: Boolean) = put(key, "b", value.toString())

        override fun remove(key: String) = apply { editor.remove(key) }

        override fun clear() = apply { editor.clear() }

        override fun commit(): Boolean = editor.commit()

        override fun apply() = editor.apply()
    }
}
