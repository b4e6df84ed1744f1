package com.callalin.core.android;

/**
 * Names of the SDK's servers and environments.
 */
public interface NXPApplicationConfigInterface {
    enum ServerType {
        Bolt,
        Community,
        CouponApi,
        CouponWeb,
        Incart,
        BoaraServer,
        Gtable,
        InfaceSdkApi,
        Store,
        NexonJapan
    }

    enum ServerEnvironment {
        Live,
        Stage,
        Test
    }
}
