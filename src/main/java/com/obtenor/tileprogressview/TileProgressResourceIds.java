/*
 * Groups fixed integer resource identifiers into nested holder classes for a layout, a drawable
 * and two dimensions, read as compile-time constants.
 */
package com.obtenor.tileprogressview;

public final class TileProgressResourceIds {
  public static final class LayoutIds {
    public static final int layoutId = 2131166012;
  }

  public static final class DrawableIds {
    public static final int drawableId = 2131231202;
  }

  public static final class DimenIds {
    public static final int firstId = 2131100440;

    public static final int secondId = 2131100460;
  }
}
