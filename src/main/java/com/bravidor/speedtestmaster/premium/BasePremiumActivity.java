/*
 * Base for subscription screens: it turns the billing tracker's SkuDetails list into sorted
 * ProductVO items and passes them to the subclass through onProductsLoaded or onProductsEmpty. A
 * purchase goes from subscribeWithUpgrade, optionally through the upgrade dialog, to subscribe,
 * which launches the billing flow for the matching SkuDetails. selectedProduct is shared state:
 * subscribe sets it, handlePendingPayment reads it when the connection state reports 1 or 6, and
 * every purchases update clears it. A non-empty purchases update also clears the ad cache and
 * closes the screen.
 */
package com.bravidor.speedtestmaster.premium;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.purchase.PurchaseManager;
import com.android.billingclient.api.SkuDetails;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.activity.ContinuePayActivity;
import com.bravidor.speedtestmaster.ad.AdHelper;
import com.bravidor.speedtestmaster.base.AppUtil;
import com.bravidor.speedtestmaster.base.BaseActivity;
import com.bravidor.speedtestmaster.premium.plan.ProductComparator;
import com.google.android.gms.common.util.CollectionUtils;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.purchase.PurchaseEventAgent;
import com.bravidor.speedtestmaster.utils.purchase.PurchaseFirebaseEventListener;
import com.bravidor.speedtestmaster.vo.ProductVO;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public abstract class BasePremiumActivity extends BaseActivity {

    private static final String TAG = BasePremiumActivity.class.getSimpleName();
    private AlertDialog dialog;
    protected PurchaseFirebaseEventListener purchaseListener;
    private CompositeDisposable disposables = new CompositeDisposable();
    private ProductVO selectedProduct;
    protected String source;
    private String logMonth;

    protected abstract void onProductsEmpty();

    protected abstract void onProductsLoaded(List<ProductVO> productVOs);

    /**
     * A null list yields an empty list, which the observer routes to onProductsEmpty; otherwise
     * one ProductVO is made per SkuDetails, in their original order until sorting.
     */
    private List<ProductVO> toProductVOs(List<SkuDetails> skuDetails) {
        List<ProductVO> products = new ArrayList<>();
        if (skuDetails == null) {
            return products;
        }
        for (SkuDetails skuDetail : skuDetails) {
            ProductVO product = new ProductVO();
            fillProductVO(product, skuDetail);
            products.add(product);
        }
        return products;
    }

    /**
     * Copies the billing fields onto the given object and returns that same object.
     */
    private ProductVO fillProductVO(ProductVO product, SkuDetails skuDetail) {
        product.setProductId(skuDetail.getSku());
        product.setType(skuDetail.getType());
        product.setSubscriptionPeriod(skuDetail.getSubscriptionPeriod());
        product.setPrice(skuDetail.getPrice());
        product.setPriceCurrencyCode(skuDetail.getPriceCurrencyCode());
        product.setPriceAmountMicros(skuDetail.getPriceAmountMicros());
        product.setTitle(skuDetail.getTitle());
        product.setDescription(skuDetail.getDescription());
        return product;
    }

    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void handlePendingPayment() {
        // The connection state is reset before the checks, so the reset happens even when no
        // product is selected.
        PurchaseManager.INSTANCE.getBillingStateManager().resetConnectionState();
        if (selectedProduct == null) {
            return;
        }
        final String productId = selectedProduct.getProductId();
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        // When startIfNeeded returns true, this screen finishes.
        boolean isContinuePurchase = ContinuePayActivity.Companion.startIfNeeded(this, productId);
        if (isContinuePurchase) {
            finish();
        }
    }

    protected void subscribeWithUpgrade(ProductVO monthProduct, List<ProductVO> allProducts) {
        if (monthProduct == null) {
            return;
        }
        logMonth = monthProduct.getLogEventMonth();
        // With an upgrade target, the first product in allProducts whose id equals the target id
        // is offered in the dialog. For example, a monthly product targeting id X shows the dialog
        // only if X is in the list; otherwise the monthly product is bought directly.
        if (monthProduct.getUpgradeVO().isUpgrade()) {
            ProductVO upgradeProduct = null;
            for (ProductVO product : allProducts) {
                if (TextUtils.equals(product.getProductId(),
                        monthProduct.getUpgradeVO().getTargetProductId())) {
                    upgradeProduct = product;
                    break;
                }
            }
            if (upgradeProduct != null) {
                showUpgradeDialog(upgradeProduct, monthProduct);
            } else {
                subscribe(monthProduct);
            }
        } else {
            subscribe(monthProduct);
        }
    }

    protected void subscribe(ProductVO product) {
        // selectedProduct is recorded before the lookup, so it stays set even when no SkuDetails
        // matches or the tracker has no value yet.
        selectedProduct = product;
        List<SkuDetails> skuDetails = PurchaseManager.INSTANCE.getSubscriptionTracker().getPurchases().getValue();
        if (skuDetails == null) {
            return;
        }
        // Only the first SkuDetails with the product's id is used; the listener is told the target
        // SKU and the click is reported before the billing flow launches.
        for (int i = 0; i < skuDetails.size(); i++) {
            if (TextUtils.equals(skuDetails.get(i).getSku(), product.getProductId())) {
                if (purchaseListener != null) {
                    purchaseListener.setTargetSku(skuDetails.get(i).getSku());
                }
                PurchaseEventAgent.INSTANCE.onClickSubscribe(this, source, skuDetails.get(i).getSku());
                PurchaseManager.INSTANCE.launchPurchaseFlow(this, skuDetails.get(i));
                break;
            }
        }
    }

    protected void showUpgradeDialog(final ProductVO upgradeProduct, final ProductVO monthProduct) {
        // The dialog is built once per activity and later calls only re-show it, so its buttons
        // keep the two products passed on the first call.
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
            return;
        }
        AppUtil.logEvent("adRemove_subscribe_1month_show");
        View dialogLay = getLayoutInflater().inflate(R.layout.dialog_premium_upgrade, null);
        AutofitTextView upgradeButton = dialogLay.findViewById(R.id.atv_upgrade);
        TextView backButton = dialogLay.findViewById(R.id.tv_keep);
        backButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Upgrading subscribes to the target product and replaces logMonth with that product's
        // label.
        upgradeButton.setOnClickListener(v -> {
            AppUtil.logEvent("adRemove_subscribe_1month_upgrade");
            subscribe(upgradeProduct);
            logMonth = upgradeProduct.getLogEventMonth();
            LogUtil.d(TAG, logMonth);
            dismissDialog();
        });

        // Keeping the current plan still buys the monthly product, and both buttons close the
        // dialog after starting the purchase.
        backButton.setOnClickListener(v -> {
            subscribe(monthProduct);
            dismissDialog();
        });

        dialog = new AlertDialog.Builder(this)
                .setView(dialogLay)
                .show();
    }

    /**
     * Empty hook that subclasses may call once their views are ready.
     */
    protected void onSetupViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar()!=null) {
            getSupportActionBar().hide();
        }
        if (getIntent() != null) {
            source = getIntent().getStringExtra("source");
            LogUtil.d(TAG, "===========>source:" + source);
        }
        // source may be null when no extra was passed; the listener carrying it is handed to
        // PurchaseManager as its analytics agent, and subscribe later sets its target SKU.
        purchaseListener = new PurchaseFirebaseEventListener(source);
        PurchaseManager.INSTANCE.setAnalyticsAgent(purchaseListener);
        // load products
        PurchaseEventAgent.INSTANCE.onVipShow(this, source);
        PurchaseManager.INSTANCE.getSubscriptionTracker()
                .getPurchases().observe(this, skuDetailsList -> {
            // Each emission is converted and sorted with ProductComparator; an empty or null list
            // goes to onProductsEmpty.
            List<ProductVO> products = toProductVOs(skuDetailsList);
            Collections.sort(products, new ProductComparator());
            if (!CollectionUtils.isEmpty(products)) {
                onProductsLoaded(products);
            } else {
                onProductsEmpty();
            }
        });

        PurchaseManager.INSTANCE.getPurchasesLiveData().observe(this, purchases -> {
            // Every emission clears selectedProduct, whether or not it holds any purchases.
            if (!CollectionUtils.isEmpty(purchases)) {
                AdHelper.clearAdCache();
                finish();
            }
            selectedProduct = null;
        });
        PurchaseManager.INSTANCE.getBillingStateManager().getConnectionState().observe(BasePremiumActivity.this, state -> {
            // Connection states 1 and 6 both trigger handlePendingPayment; other values are
            // ignored.
            if (state == 6 || state == 1) {
                handlePendingPayment();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps its window from leaking after the activity is gone.
        dismissDialog();
        PurchaseEventAgent.INSTANCE.onVipClose(this);
        if (disposables != null) {
            // dispose, unlike the clear in onStop, makes the container unusable afterwards; the
            // field is then set to null, which the onStop check allows for.
            disposables.dispose();
            disposables = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (disposables != null) {
            disposables.clear();
        }
    }
}
