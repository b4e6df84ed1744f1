package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name keeps the wire type name independent of this class's package, so moving or
 * renaming it leaves stored or exchanged data readable. Every constructor property has a default,
 * so input missing any key still decodes, with absent flags and numbers becoming false or zero.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmUser")
data class KmmUser (
    // ?:String
    val screenName: String? = null,
    // ?:String
    val email: String? = null,
    // ?:LogoImage
    val profileImage: LogoImage? = null,
    // ?:String
    val imageURL: String? = null,
    val basicProfileSetup: Boolean = false,
    // ?:String
    val initialRole: String? = null,
    // ?:List<String>
    val devices: List<String>? = null,
    val deviceInfo: List<Map<String, String>>? = null,
    // ?:String
    val lastActiveRole: String? = null,
    // ?:String
    val phoneNumber: String? = null,
    // ?:String
    val convertType: String? = null,
    // ?:BankInfo
    val connectedBank: BankInfo? = null,
    // ?:Map<String, String>
    val bankInfo: Map<String, String>? = null,
    // ?:PhoneAuth
    val nexonPhoneAuth: PhoneAuth? = null,
    // ?:String
    val facebookId: String? = null,
    // ?:Int
    val privilege: Int = 0,
    // ?:Boolean
    val useMockLocation: Boolean = false,
    // ?:String
    val paypalEmail: String? = null,
    // ?:Boolean
    val isPaypalEmailVerified: Boolean = false,
    // ?:String
    val amazonEmail: String? = null,
    // ?:Boolean
    val isAmazonEmailVerified: Boolean = false,
    // ?:String
    val nexonId: String? = null,
    // ?:Float
    val totalEarning: Float = 0.0f,
    // ?:TotalEarnings
    val totalEarnings: TotalEarnings? = null,
    // ?:UpcomingCredits
    val upcomingCredits: UpcomingCredits? = null,
    /** The member's session token. */
    val token: String? = null,
) : CalendarEvent() {
    // ?:Boolean
    // Serialized, but kept out of equals, hashCode and toString
    var isAnonymous: Boolean = false
}
