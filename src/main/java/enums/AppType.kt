package enums

/** Which build hosts the SDK: the user-test app, an app-test build (patcher or SDK), or a toy SDK. */
enum class AppType { APP, APP_TEST_PATCHER, APP_TEST_SDK, TOY_SDK }
