/*
 * Maps each log kind to the type string that the log classes pass as logType.
 */
package com.callalin.datasdk.log

enum class NXPNXLogType (val logType: String){
    Initialize ("initialize"),
    InternalStage ("NXLog_InternalStage"),
    SystemSnapshot ("NXLog_SystemSnapshotM"),
    Summary ("NXLog_SdkSummary"),
    InputEvent ("NXLog_InputEventSequenceM"),
    DeviceSenso ("NXLog_DeviceSensor"),
    Exception("NXLog_Exception")
}
