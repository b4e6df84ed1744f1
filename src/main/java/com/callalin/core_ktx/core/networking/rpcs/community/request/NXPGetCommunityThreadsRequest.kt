/*
 * Builds a paged GET request for a board's threads, addressed by a single board path pair. Each
 * constructor argument becomes a query value: paginationType is always sent, while every other
 * argument is sent only when it is non-null, with numbers turned into strings and key lists joined
 * into one string.
 */
package com.callalin.core_ktx.core.networking.rpcs.community.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.assembledPaths

class NXPGetCommunityThreadsRequest(
    boardId: Long,
    pageSize: Int? = 25,
    paginationType: String = "MORE",
    lastKey: List<Long>? = null,
    pageNo: Int? = null,
    blockSize: Int? = null,
    blockStartKey: List<Long>? = null,
    blockStartNo: Int? = null,
    searchKeywordType: String? = null,
    keywords: String? = null
): NXPCommunityRequestBase() {
    override val pathVariable: List<Pair<String, String>> = listOf(
        "board" to boardId.toString()
    )
    override val requestValues: Map<String, Any> = mutableMapOf<String, Any>().apply {
        put("paginationType", paginationType)
        // pageSize defaults to 25 and is sent as "25"; passing null leaves it out entirely.
        if (pageSize != null) {
            put("pageSize", pageSize.toString())
        }
        if (lastKey != null) {
            // joinToString puts ", " between items, so [10, 20] becomes "10, 20".
            put("lastKey", lastKey.joinToString())
        }
        if (pageNo != null) {
            put("pageNo", pageNo.toString())
        }
        if (blockSize != null) {
            put("blockSize", blockSize.toString())
        }
        if (blockStartKey != null) {
            put("blockStartKey", blockStartKey.joinToString())
        }
        if (blockStartNo != null) {
            put("blockStartNo", blockStartNo.toString())
        }
        if (searchKeywordType != null) {
            put("searchKeywordType", searchKeywordType)
        }
        if (keywords != null) {
            put("keywords", keywords)
        }
    }.toMap()
    override val httpMethod: NXPHttpMethod get() = NXPHttpMethod.GET
    /**
     * Computed once at construction, after the earlier pathVariable initializer has already run.
     */
    override val path: String = "/api/v1/${assembledPaths()}/threads"
}
