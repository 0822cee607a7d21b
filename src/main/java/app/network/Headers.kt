package app.network

/**
 * Names of the headers RequestInterceptor adds to every purchase backend request.
 */
object Headers {
    const val HEADER_USER_ID = "X-User-Id"
    const val HEADER_APP_VERSION = "X-App-Version"
    const val HEADER_APP_VERSION_NAME = "X-App-Version-Name"
    const val HEADER_ENTITLEMENT_SHARED_SECRET = "X-Entitlement-Shared-Secret"
}
