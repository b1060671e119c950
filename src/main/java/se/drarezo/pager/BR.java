/*
 * Integer ids of binding variables, which DataBinderMapperImpl maps back to names.
 */
package se.drarezo.pager;

public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}
