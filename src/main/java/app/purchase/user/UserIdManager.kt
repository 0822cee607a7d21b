/*
 * Holds a user id; reading it before any assignment throws.
 */
package app.purchase.user

class UserIdManager {
    var userId: String
        get() = ephemeralId
        set(userId) {
            ephemeralId = userId
        }
    private lateinit var ephemeralId: String
}
