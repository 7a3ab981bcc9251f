/*
 * Holds integer constants for the widget's resources: attribute ids, two view ids, and a styleable
 * array with index constants into it. Nothing here runs. The three nested classes must stay in
 * step, because the same attribute values appear both as named fields and as array entries. The
 * array and index pairs follow Android's styleable layout, where values read against the array are
 * looked up by position rather than by id.
 */
package am.widget.gradienttabstrip;

public final class R2 {
  /**
   * Each attribute constant's value reappears in Styleable.GradientTabStrip at the position given
   * by its matching index constant, so changing a value here means changing the array entry too.
   */
  public static final class Attr {
    public static final int gtsTextSize = 0x7f01011f;

    public static final int gtsTextColor = 0x7f010120;

    public static final int gtsDrawablePadding = 0x7f010121;

    public static final int gtsBackground = 0x7f010122;

    public static final int gtsInterval = 0x7f010123;

    public static final int gtsMinItemWidth = 0x7f010124;

    public static final int gtsTagTextSize = 0x7f010125;

    public static final int gtsTagTextColor = 0x7f010126;

    public static final int gtsTagBackground = 0x7f010127;

    public static final int gtsTagPadding = 0x7f010128;

    public static final int gtsTagPaddingLeft = 0x7f010129;

    public static final int gtsTagPaddingTop = 0x7f01012a;

    public static final int gtsTagPaddingRight = 0x7f01012b;

    public static final int gtsTagPaddingBottom = 0x7f01012c;

    public static final int gtsTagMargin = 0x7f01012d;

    public static final int gtsTagMarginLeft = 0x7f01012e;

    public static final int gtsTagMarginTop = 0x7f01012f;

    public static final int gtsTagMarginRight = 0x7f010130;

    public static final int gtsTagMarginBottom = 0x7f010131;

    public static final int gtsTagMinSizeMode = 0x7f010132;

    public static final int gtsTagMinWidth = 0x7f010133;

    public static final int gtsTagMinHeight = 0x7f010134;

    /**
     * Last attribute; its value is the array's final, 23rd entry, which is read through index 22.
     */
    public static final int gtsCenterGap = 0x7f010135;
  }

  public static final class Id {
    public static final int Always = 0x7f100088;

    public static final int OnlyHasText = 0x7f100089;
  }

  public static final class Styleable {
    /**
     * The 23 entries follow the same order as the Attr fields, and that order is the contract,
     * since the index constants refer to positions, not ids. Inserting or reordering an entry
     * shifts every later index.
     */
    public static final int[] GradientTabStrip = {
      0x7f01011f, 0x7f010120, 0x7f010121, 0x7f010122,
      0x7f010123, 0x7f010124, 0x7f010125, 0x7f010126,
      0x7f010127, 0x7f010128, 0x7f010129, 0x7f01012a,
      0x7f01012b, 0x7f01012c, 0x7f01012d, 0x7f01012e,
      0x7f01012f, 0x7f010130, 0x7f010131, 0x7f010132,
      0x7f010133, 0x7f010134, 0x7f010135
    };

    /**
     * Position 0 of GradientTabStrip, matching Attr.gtsTextSize; the indices then run
     * consecutively to 22 with no gaps.
     */
    public static final int GradientTabStrip_gtsTextSize = 0;

    public static final int GradientTabStrip_gtsTextColor = 1;

    public static final int GradientTabStrip_gtsDrawablePadding = 2;

    public static final int GradientTabStrip_gtsBackground = 3;

    public static final int GradientTabStrip_gtsInterval = 4;

    public static final int GradientTabStrip_gtsMinItemWidth = 5;

    public static final int GradientTabStrip_gtsTagTextSize = 6;

    public static final int GradientTabStrip_gtsTagTextColor = 7;

    public static final int GradientTabStrip_gtsTagBackground = 8;

    public static final int GradientTabStrip_gtsTagPadding = 9;

    public static final int GradientTabStrip_gtsTagPaddingLeft = 10;

    public static final int GradientTabStrip_gtsTagPaddingTop = 11;

    public static final int GradientTabStrip_gtsTagPaddingRight = 12;

    public static final int GradientTabStrip_gtsTagPaddingBottom = 13;

    public static final int GradientTabStrip_gtsTagMargin = 14;

    public static final int GradientTabStrip_gtsTagMarginLeft = 15;

    public static final int GradientTabStrip_gtsTagMarginTop = 16;

    public static final int GradientTabStrip_gtsTagMarginRight = 17;

    public static final int GradientTabStrip_gtsTagMarginBottom = 18;

    public static final int GradientTabStrip_gtsTagMinSizeMode = 19;

    public static final int GradientTabStrip_gtsTagMinWidth = 20;

    public static final int GradientTabStrip_gtsTagMinHeight = 21;

    /**
     * Highest index, equal to the array length minus one.
     */
    public static final int GradientTabStrip_gtsCenterGap = 22;
  }
}
