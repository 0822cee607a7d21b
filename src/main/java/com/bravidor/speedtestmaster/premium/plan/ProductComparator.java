/*
 * Sorts subscriptions by ascending period with "inapp" products after them; for example, periods
 * of 30 and 365 days give -335, putting the 30-day plan first.
 */
package com.bravidor.speedtestmaster.premium.plan;

import com.bravidor.speedtestmaster.vo.ProductVO;

import java.util.Comparator;

public class ProductComparator implements Comparator<ProductVO> {

    @Override
    public int compare(ProductVO o1, ProductVO o2) {
        if ("inapp".equalsIgnoreCase(o1.getType())) {
            return 1;
        } else if ("inapp".equalsIgnoreCase(o2.getType())) {
            return -1;
        } else {
            return o1.getPeriodDays() - o2.getPeriodDays();
        }
    }
}
