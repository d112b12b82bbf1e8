/*
 * Integer ids for data binding variables; DataBinderMapperImpl maps them back to names.
 */
package com.alravik.android.news;

public class BR {
  public static final int _all = 0;

  public static final int interactionHandler = 1;

  public static final int paywallBlockingViewModel = 2;

  public static final int paywallViewModel = 3;

  public static final int viewModel = 4;
}
