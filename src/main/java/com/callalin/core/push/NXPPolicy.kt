package com.callalin.core.push

import com.callalin.core.session.model.NXToyTerm

/**
 * One push or contact policy: its type, its status (0 not used, 1 agreed, 2 needs agreement)
 * and the terms it covers.
 */
data class NXPPolicy(
    val type: Int = 0,
    var status: Int = 0,
    var termsList: List<NXToyTerm>? = null
)
