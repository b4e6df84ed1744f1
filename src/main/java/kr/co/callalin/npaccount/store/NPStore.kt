package kr.co.callalin.npaccount.store

/** The host's store entry: every call goes to [NPStoreAndroidImpl]. */
class NPStore : NPStoreForAndroid by NPStoreAndroidImpl
