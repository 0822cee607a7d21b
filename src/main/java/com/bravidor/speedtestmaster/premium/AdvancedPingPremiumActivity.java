/*
 * Presents the advanced-ping subscription offer as a three-column grid of products, filled by the
 * base class's product callbacks, plus a purchase button. start opens it only when billing is
 * ready and passes the caller's source tag. The base class reads that tag in onCreate, and this
 * screen reports it again on each product selection. Tapping purchase hands the adapter's selected
 * product and full list to subscribeWithUpgrade.
 */
package com.bravidor.speedtestmaster.premium;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import purchase.dialog.GooglePayUnavailableDialog;
import app.purchase.PurchaseManager;
import com.bravidor.speedtestmaster.R;
import com.bravidor.speedtestmaster.premium.guide.ProductAdapter;
import com.bravidor.speedtestmaster.utils.DensityUtil;
import com.bravidor.speedtestmaster.utils.LogUtil;
import com.bravidor.speedtestmaster.utils.purchase.PurchaseEventAgent;
import com.bravidor.speedtestmaster.view.DotPollingView;
import com.bravidor.speedtestmaster.view.decoration.ItemSpacingDecoration;
import com.bravidor.speedtestmaster.vo.ProductVO;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class AdvancedPingPremiumActivity extends BasePremiumActivity implements View.OnClickListener {

    private static final String TAG = AdvancedPingPremiumActivity.class.getSimpleName();
    private AutofitTextView purchaseButton;
    private DotPollingView loadingView;
    private RecyclerView productList;
    private ProductAdapter productAdapter;

    /**
     * A null context is ignored, and when billing is not ready the unavailable dialog is shown
     * instead of the screen.
     */
    public static void start(Context context, String source) {
        if (context == null) {
            return;
        }
        if (PurchaseManager.INSTANCE.isBillingReady()) {
            Intent intent = new Intent(context, AdvancedPingPremiumActivity.class);
            intent.putExtra("source", source);
            context.startActivity(intent);
        } else {
            new GooglePayUnavailableDialog(context).show();
        }
    }

    private void initViews() {
        ImageView closeIcon = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        loadingView = findViewById(R.id.loading);
        productList = findViewById(R.id.rv_subscribe);
        purchaseButton = findViewById(R.id.atv_purchase);
        title.setText(R.string.advanced_ping_premium_title);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        productList.setLayoutManager(layoutManager);
        // The 16dp gap is converted to pixels for the current screen density before it reaches the
        // decoration.
        productList.addItemDecoration(new ItemSpacingDecoration(DensityUtil.dip2px(this, 16.0F)));
        productAdapter = new ProductAdapter(this);
        productList.setAdapter(productAdapter);

        // Selecting an item only logs and reports the choice; no purchase starts until the
        // purchase button is tapped.
        productAdapter.setOnItemClickListener(product -> {
            if (product == null) {
                return;
            }
            LogUtil.d(TAG, product.getLogEventMonth());
            PurchaseEventAgent.INSTANCE.onSelectProduct(this, getIntent().getStringExtra("source"), product.getProductId());
        });
        closeIcon.setOnClickListener(this);
        purchaseButton.setOnClickListener(this);
        // Runs the base class's setup hook last, after every view field here has been assigned.
        onSetupViews();
    }

    /**
     * The terms text is revealed only once products exist, and it gets a scrolling movement method
     * so long text scrolls inside its bounds.
     */
    private void enableDescriptionScrolling() {
        TextView descView = findViewById(R.id.tvTerms);
        descView.setVisibility(View.VISIBLE);
        descView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void onProductsEmpty() {
        loadingView.setVisibility(View.GONE);
        productList.setVisibility(View.GONE);
        purchaseButton.setVisibility(View.GONE);
    }

    @Override
    public void onProductsLoaded(List<ProductVO> productVOs) {
        loadingView.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);
        purchaseButton.setVisibility(View.VISIBLE);
        productAdapter.setProducts(productVOs);
        enableDescriptionScrolling();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }
            case R.id.atv_purchase: {
                // If the adapter has no selection yet, subscribeWithUpgrade receives null and
                // returns at once, so the tap does nothing.
                subscribeWithUpgrade(productAdapter.getSelectedProduct(), productAdapter.getProducts());
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate registers the LiveData observers first, but they receive values only
        // once the activity is started, so initViews has set the views they touch by then.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_ping_premium);
        initViews();
    }
}
