package com.bravidor.speedtestmaster;

/**
 * Ids of the data binding variables (normally generated), as the bindings' literals use them.
 */
public class BR {
  public static final int _all = 0;

  public static final int position = 1;

  public static final int selected = 2;

  public static final int skuDetails = 3;

  public static final int viewModel = 4;
}
