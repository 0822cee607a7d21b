/*
 * Sorts products with any "inapp" product placed after the others and the rest ascending by period
 * days; for example, 30 days against 360 gives -330, so the monthly plan comes first.
 */
package com.bravidor.speedtestmaster.premium.product;

import java.util.Comparator;

public class MonthComparatorImpl implements Comparator<ProductVO> {
    /*
      compare two ProductVO object according to days
    */
    @Override
    public int compare(ProductVO productVO1, ProductVO productVO2) {
        if("inapp".equalsIgnoreCase(productVO1.getType())){
            return 1;
        }
        if("inapp".equalsIgnoreCase(productVO2.getType())){
            return -1;
        }
        return productVO1.getPeriodDays() - productVO2.getPeriodDays();
    }
}
