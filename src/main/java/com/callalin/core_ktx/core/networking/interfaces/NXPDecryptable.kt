package com.callalin.core_ktx.core.networking.interfaces

/**
 * Marks a response whose body comes enciphered.
 */
interface NXPDecryptable
