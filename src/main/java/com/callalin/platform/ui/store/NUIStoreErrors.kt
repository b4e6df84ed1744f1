package com.callalin.platform.ui.store

/** Builds the store's errors; each kind has its own code. */
object NUIStoreErrors {
    const val STORE_INITIALIZE_FAIL = 5100
    const val STORE_NOT_INITIALIZED = 5101
    const val STORE_SESSION_INVALID = 5102
    const val VENDOR_NOT_INITIALIZED = 5201
    const val VENDOR_ANOTHER_IN_PROGRESS = 5202
    const val VENDOR_UNHANDLED = 5203
    const val VENDOR_EMPTY_PRODUCT_IDENTIFIERS = 5204
    const val VENDOR_UNREGISTERED_PRODUCT = 5205
    const val VENDOR_PARAMETER_INVALID = 5206
    const val VENDOR_ITEM_NOT_OWNED = 5207
    const val VENDOR_PURCHASE_USER_CANCEL = 5208
    const val VENDOR_PURCHASE_FAILED = 5209
    const val BILLING_INVALID_TRANSACTION_STATE = 5401
    const val BILLING_SERVER_ERROR = 5402
    const val DELIVERY_EXCEED_RETRY = 5501
    const val DELIVERY_FORCE_STOP = 5502

    fun storeInitializeFailError(message: String) = NUIStoreError(STORE_INITIALIZE_FAIL, "Failed to initialize the store.", message)
    fun storeNotInitializedError() = NUIStoreError(STORE_NOT_INITIALIZED, "The store is not initialized.", "Call initializeIAP() first.")
    fun sessionInvalidError() = NUIStoreError(STORE_SESSION_INVALID, "No signed-in user.", "A valid session is required.")
    fun vendorNotInitializedError(message: String) = NUIStoreError(VENDOR_NOT_INITIALIZED, "The vendor is not initialized.", message)
    fun vendorAnotherInProgressError() = NUIStoreError(VENDOR_ANOTHER_IN_PROGRESS, "Another request is in progress.", "The vendor is connecting.")
    fun vendorUnhandledError(message: String) = NUIStoreError(VENDOR_UNHANDLED, "Unhandled vendor error.", message)
    fun vendorEmptyProductIdentifiersError(message: String) = NUIStoreError(VENDOR_EMPTY_PRODUCT_IDENTIFIERS, "No product identifiers.", message)
    fun vendorUnregisteredProductError() = NUIStoreError(VENDOR_UNREGISTERED_PRODUCT, "The product is not registered at the store.", "Unregistered product.")
    fun vendorParameterInvalidError(message: String) = NUIStoreError(VENDOR_PARAMETER_INVALID, "Invalid parameter.", message)
    fun vendorItemNotOwnedError(message: String, underlyingError: Throwable? = null) =
        NUIStoreError(VENDOR_ITEM_NOT_OWNED, "The item is not owned.", message, underlyingError)
    fun vendorPurchaseUserCancelError(message: String) = NUIStoreError(VENDOR_PURCHASE_USER_CANCEL, "The purchase was not paid.", message)
    fun vendorPurchaseFailedError(message: String, underlyingError: Any? = null) =
        NUIStoreError(VENDOR_PURCHASE_FAILED, "The purchase failed at the store.", message, underlyingError)
    fun googleStoreError(code: NUIGoogleStoreErrorCodeConstants, message: String, underlyingError: Any? = null) =
        NUIStoreError(code.code, "Google Play billing error.", message, underlyingError)
    fun billingInvalidTransactionStateError(message: String) = NUIStoreError(BILLING_INVALID_TRANSACTION_STATE, "Invalid transaction state.", message)
    fun billingServerError(message: String, underlyingError: Any?) = NUIStoreError(BILLING_SERVER_ERROR, "The store server refused the request.", message, underlyingError)
    fun exceedRetryError() = NUIStoreError(DELIVERY_EXCEED_RETRY, "Delivery check exceeded its retries.", "Exceed retry count.")
    fun innerCheckDeliveryForceStopError(message: String, underlyingError: NUIStoreError?) =
        NUIStoreError(DELIVERY_FORCE_STOP, "Delivery check stopped.", message, underlyingError)
}
