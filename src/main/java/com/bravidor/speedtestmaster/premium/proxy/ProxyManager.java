/*
 * Resolves whether the current user is classic, VIP or general and hands the result to a
 * ProxyCallback. proxyUser reports CLASSIC in classic app mode. Otherwise it reads the category
 * cached on the application, and only when that is UNKNOWN does it query purchases through
 * PurchaseManager, cache the outcome and report it later. getSkuDetail separately queries
 * subscription details for the configured SKU list. One instance is shared through getInstance.
 */
package com.bravidor.speedtestmaster.premium.proxy;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.application.SpeedTestApplication;
import com.bravidor.speedtestmaster.application.AppConfig;
import com.bravidor.speedtestmaster.base.BaseCallback;
import com.bravidor.speedtestmaster.base.UserCategory;
import com.bravidor.speedtestmaster.premium.product.PropertyFactory;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.zalsabex.android.purchase.PurchaseManager;
import com.zalsabex.android.purchase.PurchaseQueryRequest;
import com.zalsabex.android.purchase.SkuQueryRequest;

import java.util.List;

public class ProxyManager {
    private static final String TAG = "ProxyManager";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile ProxyManager proxyManager;

    /**
     * 代理，通过该接口管理用户类型，若为VIP，则执行相应的后续操作
     */
    public void proxyUser(ProxyCallback proxyCallback) {
        // Classic mode skips the cached category and billing entirely; a null callback simply
        // means nothing is reported.
        if (AppConfig.isClassic()) {
            if (proxyCallback != null) {
                proxyCallback.proxy(UserCategory.CLASSIC);
            }
        } else {
            proxyAction(proxyCallback);
        }
    }

    private void proxyAction(ProxyCallback proxyCallback) {
        UserCategory userCategory = SpeedTestApplication.getInstance().getUserCategory();
        // Cached VIP and GENERAL are reported synchronously, and UNKNOWN is reported later from
        // the billing callback. A cached CLASSIC outside classic mode falls through to the
        // default, so the callback is never invoked.
        switch (userCategory) {
            case VIP:
                if (proxyCallback != null) {
                    proxyCallback.proxy(UserCategory.VIP);
                }
                break;
            case GENERAL:
                if (proxyCallback != null) {
                    proxyCallback.proxy(UserCategory.GENERAL);
                }
                break;
            case UNKNOWN:
                fetchPurchases(proxyCallback);
                break;
            case CLASSIC:
            default:
                break;
        }
    }

    public void fetchPurchases(final ProxyCallback proxyCallback) {
        PurchaseManager.getInstance().submit(new PurchaseQueryRequest() {
            @Override
            public void onSuccess(List<Purchase> purchases) {
                LogUtil.d(TAG, "Purchase result size: " + purchases.size());
                // Any non-empty purchase list counts as VIP: one purchase gives VIP and zero gives
                // GENERAL. The result is cached first, so later proxyUser calls skip the query.
                UserCategory userCategory = CollectionUtils.isEmpty(purchases) ? UserCategory.GENERAL : UserCategory.VIP;
                SpeedTestApplication.getInstance().setUserCategory(userCategory);
                if (proxyCallback != null) {
                    proxyCallback.proxy(userCategory);
                }
            }

            @Override
            public void onFail(int billingResponseCode) {
                LogUtil.d(TAG, "billingResponseCode: " + billingResponseCode);
                // A failed query is cached as GENERAL, so later proxyUser calls report GENERAL
                // without querying again.
                SpeedTestApplication.getInstance().setUserCategory(UserCategory.GENERAL);
                if (proxyCallback != null) {
                    proxyCallback.proxy(UserCategory.GENERAL);
                }

                // Response code 3 also calls performGooglePlaySignIn, after the callback has
                // already received GENERAL.
                if (billingResponseCode == 3) {
                    performGooglePlaySignIn();
                }
            }
        });
    }

    public void getSkuDetail(final BaseCallback baseCallback) {
        List<String> skuList = PropertyFactory.getInstance().getSkuList();
        SkuQueryRequest request = new SkuQueryRequest("subs", skuList) {
            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                // Only the first returned entry whose SKU is in the requested list reaches onNext.
                // A null or empty result, or no match, calls neither onNext nor onFailed.
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails != null && baseCallback != null && skuList.contains(skuDetails.getSku())) {
                            LogUtil.d(TAG, "Title: " + skuDetails.getTitle() +
                                    "Description: " + skuDetails.getDescription() +
                                    "PriceCurrencyCode: " + skuDetails.getPriceCurrencyCode() +
                                    "Price: " + skuDetails.getPrice());
                            baseCallback.onNext(skuDetails);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFail(int billingResponseCode) {
                LogUtil.d(TAG, "Got an error when query sku detail, code=" + billingResponseCode);
                if (baseCallback != null) {
                    baseCallback.onFailed();
                }
                // As in fetchPurchases, code 3 also calls performGooglePlaySignIn after onFailed.
                if (billingResponseCode == 3) {
                    performGooglePlaySignIn();
                }
            }
        };
        PurchaseManager.getInstance().submit(request);
    }

    private void performGooglePlaySignIn() {
    }

    public static ProxyManager getInstance() {
        // The outer check avoids locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (proxyManager == null) {
            synchronized (ProxyManager.class) {
                if (proxyManager == null) {
                    proxyManager = new ProxyManager();
                }
            }
        }

        return proxyManager;
    }
}
