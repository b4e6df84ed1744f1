package com.callalin.platform.ui.auth.terms.viewmodel

/**
 * 약관 아이템의 체크 상태가 변경됐을 때 알림을 받는 리스너입니다.
 */
fun interface NUITermsCheckedChangeListener {
    /**
     * 아이템의 체크 상태가 변경되면 호출됩니다.
     *
     * @param item 체크 상태가 변경된 [NUITermsRecyclerItem]
     * @param isChecked 변경된 체크 상태
     */
    fun onCheckedChanged(item: NUITermsRecyclerItem, isChecked: Boolean)
    
    /** 리스너가 호출되는 순서를 정하기 위한 우선순위 */
    enum class Priority {
        /**
         * 리스너 목록의 맨 앞에 추가
         */
        HIGH,
        /**
         * 리스너 목록의 맨 끝에 추가
         */
        LOW,
    }
}
