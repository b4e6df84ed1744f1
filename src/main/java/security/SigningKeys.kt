package security

/**
 * The app-test signing keys. They are settings the host gives (no key is held in the code);
 * unset keys read as empty, and an empty secret signs nothing.
 */
object SigningKeys {
    var secret: String = ""
    var client: String = ""

    fun secretKey(): String = secret
    fun clientKey(): String = client
}
