package com.synerix.android.purchase.data;

import java.util.Objects;

/**
 * One entitlement as the purchase backend reports it. payment_state follows Google Play: for a
 * subscription 0 means the payment is pending (grace period while not yet expired, account hold
 * after); it stays null when the server sends none.
 */
public class EntitlementsBean {
    private String product_identifier;
    private Integer payment_state;
    private long expires_date_ms;

    public String getProduct_identifier() {
        return product_identifier;
    }

    public void setProduct_identifier(String product_identifier) {
        this.product_identifier = product_identifier;
    }

    public Integer getPayment_state() {
        return payment_state;
    }

    public void setPayment_state(Integer payment_state) {
        this.payment_state = payment_state;
    }

    public long getExpires_date_ms() {
        return expires_date_ms;
    }

    public void setExpires_date_ms(long expires_date_ms) {
        this.expires_date_ms = expires_date_ms;
    }

    /**
     * Valid while the expiry lies in the future; a grace period is still valid.
     */
    public boolean isValid() {
        return expires_date_ms > System.currentTimeMillis();
    }

    public boolean isInGracePeriod() {
        return isPaymentPending() && isValid();
    }

    public boolean isAccountHold() {
        return isPaymentPending() && !isValid();
    }

    private boolean isPaymentPending() {
        return payment_state != null && payment_state == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EntitlementsBean)) return false;
        EntitlementsBean that = (EntitlementsBean) o;
        return expires_date_ms == that.expires_date_ms
                && Objects.equals(product_identifier, that.product_identifier)
                && Objects.equals(payment_state, that.payment_state);
    }

    @Override
    public int hashCode() {
        return Objects.hash(product_identifier, payment_state, expires_date_ms);
    }

    @Override
    public String toString() {
        return "EntitlementsBean{" + product_identifier + ", payment_state=" + payment_state
                + ", expires_date_ms=" + expires_date_ms + "}";
    }
}
