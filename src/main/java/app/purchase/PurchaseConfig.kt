package app.purchase

/**
 * Settings of the purchase backend. baseUrl must end in "/" for Retrofit.
 */
class PurchaseConfig(val baseUrl: String)
