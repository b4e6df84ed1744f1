package com.callalin.platform.ui.store.model

class NUIProductsParams private constructor(val productIds: List<String>) {
    class Builder(private val productIds: List<String>) {
        fun build() = NUIProductsParams(productIds)
    }
}
