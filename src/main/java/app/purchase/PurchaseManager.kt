/*
 * Keeps purchase state in one process-wide object whose stores are built lazily the first time
 * they are read. init must run before launchPurchaseFlow. It creates the billing repository around
 * the response-code store and binds it and the payment-issue manager to the activity. It also
 * forces the restore helper into existence and starts loading entitlements.
 */
package app.purchase

import android.app.Activity
import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import app.data.AppInfo
import app.data.PurchaseInfo
import app.data.PurchasePreferences
import app.purchase.entitlement.EntitlementStore
import app.listener.PurchaseListener
import app.network.ApiClient
import app.network.ApiService
import app.entitlement.EntitlementRepository
import app.entitlement.PurchaseStore
import app.entitlement.RestorePurchaseHelper
import app.purchase.user.UserIdManager
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.Purchase
import com.synerix.android.purchase.billing.BillingRepository
import com.synerix.android.purchase.billing.ConnectionStateStore
import com.synerix.android.purchase.billing.ResponseCodeStore
import com.synerix.android.purchase.billing.issue.PaymentIssueManager

object PurchaseManager {
    /**
     * Only this object can set it; when true, EntitlementStore logs each read and write of the
     * entitlement flag.
     */
    var isDebugMode = false
        private set
    /**
     * Must be assigned before any lazy member below is first read, because the preferences,
     * entitlement and payment-issue stores are all built from it.
     */
    lateinit var application: Application
    lateinit var configSettings: PurchaseInfo
        private set
    lateinit var userIdManager: UserIdManager
    lateinit var entitlementShareSecretKey: String
    /**
     * The backend host comes from the host.billing.example system property, falling back to the
     * built-in default when the property is absent.
     */
    val config = PurchaseConfig(System.getProperty("host.billing.example", "https://billing.example/"))
    val appInfo: AppInfo by lazy { AppInfo(application) }

    /**
     * Current time in seconds minus configSettings.purchaseTime: now 1000, purchaseTime 400 gives 600.
     * Throws if configSettings was never set.
     */
    val configTimestamp: Long
        get() {
            val configTimestamp = System.currentTimeMillis() / 1000
            val timestamp = configSettings.purchaseTime
            return configTimestamp - timestamp
        }

    var analyticsAgent: PurchaseListener? = null
    var billingRepository: BillingRepository? = null
        private set
    val purchasesLiveData = MutableLiveData<ArrayList<Purchase>>()

    val featureManager: ApiService by lazy { ApiClient.createApi() }
    val subscriptionTracker: PurchaseStore by lazy { PurchaseStore() }
    val configRepository: PurchasePreferences by lazy { PurchasePreferences(application) }
    /**
     * Reading this first builds configRepository, whose preferences it then shares with
     * paymentIssueManager.
     */
    val entitlementStore: EntitlementStore by lazy { EntitlementStore(configRepository.preferences) }
    val subscriptionRepository: EntitlementRepository by lazy { EntitlementRepository(featureManager, entitlementStore) }
    val paymentIssueManager: PaymentIssueManager by lazy { PaymentIssueManager(configRepository.preferences) }
    val billingManager: ResponseCodeStore by lazy { ResponseCodeStore() }
    val billingStateManager: ConnectionStateStore by lazy { ConnectionStateStore() }

    private val restoreHelper by lazy { RestorePurchaseHelper() }

    fun isBillingReady(): Boolean {
        // Zero is the billing library's OK response code, so this is true only while the stored
        // code reports success.
        return billingManager.getResponseCode() == 0
    }

    fun init(activity: AppCompatActivity) {
        billingRepository = BillingRepository(
            application,
            billingManager
        )
        // Registering the repository as a lifecycle observer lets it follow the activity's
        // lifecycle events.
        billingRepository?.let {
            activity.lifecycle.addObserver(it)
        }
        paymentIssueManager.bindActivity(activity)
        // The restore helper waits for both the store's purchases and the server's entitlements;
        // the load brings the latter.
        restoreHelper
        subscriptionRepository.loadEntitlements()
    }

    fun launchPurchaseFlow(activity: Activity, skuDetails: SkuDetails) {
        billingStateManager.resetConnectionState()
        // Does nothing when init has not yet created the repository.
        billingRepository?.launchPurchaseFlow(activity, skuDetails)
    }
}
