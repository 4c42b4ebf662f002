package com.albebex.speedtest;

public final class R {
  private R() {}

  public static final class attr {
    public static int gauge_angles = 0x7f0401f3;

    public static int gauge_backgroundColor = 0x7f0401f4;

    public static int gauge_fillColor = 0x7f0401f5;

    public static int gauge_maxValue = 0x7f0401f6;

    public static int gauge_startAngle = 0x7f0401f7;

    public static int gauge_strokeWidth = 0x7f0401f8;

    private attr() {}
  }

  public static final class styleable {
    /**
     * Attributes that can be used with a GaugeView.
     * <p>
     * Includes the following attributes:</p>
     *
     *     <table>
     *     <thead>
     *       <tr>
     *     <th>Attribute</th>
     *     <th>Description</th>
     *     </tr>
     *     </thead>
     *     <tr>
     *     <td><code>{@link #GaugeView_gauge_angles com.albebex.speedtest:gauge_angles}</code></td>
     *     <td></td>
     *     </tr>
     *     <tr>
     *     <td><code>{@link #GaugeView_gauge_backgroundColor com.albebex.speedtest:gauge_backgroundColor}</code></td>
     *     <td></td>
     *     </tr>
     *     <tr>
     *     <td><code>{@link #GaugeView_gauge_fillColor com.albebex.speedtest:gauge_fillColor}</code></td>
     *     <td></td>
     *     </tr>
     *     <tr>
     *     <td><code>{@link #GaugeView_gauge_maxValue com.albebex.speedtest:gauge_maxValue}</code></td>
     *     <td></td>
     *     </tr>
     *     <tr>
     *     <td><code>{@link #GaugeView_gauge_startAngle com.albebex.speedtest:gauge_startAngle}</code></td>
     *     <td></td>
     *     </tr>
     *     <tr>
     *     <td><code>{@link #GaugeView_gauge_strokeWidth com.albebex.speedtest:gauge_strokeWidth}</code></td>
     *     <td></td>
     *     </tr>
     *     </table>
     * @see #GaugeView_gauge_angles
     * @see #GaugeView_gauge_backgroundColor
     * @see #GaugeView_gauge_fillColor
     * @see #GaugeView_gauge_maxValue
     * @see #GaugeView_gauge_startAngle
     * @see #GaugeView_gauge_strokeWidth
     */
    public static int[] GaugeView = {
      0x7f0401f3, 0x7f0401f4, 0x7f0401f5, 0x7f0401f6,
      0x7f0401f7, 0x7f0401f8
    };

    /**
     * <p>This symbol is the offset where the {@link com.albebex.speedtest.R.attr#gauge_angles}
     * attribute's value can be found in the {@link #GaugeView} array.
     * @attr name com.albebex.speedtest:gauge_angles
     */
    public static int GaugeView_gauge_angles = 0;

    /**
     * <p>This symbol is the offset where the {@link com.albebex.speedtest.R.attr#gauge_backgroundColor}
     * attribute's value can be found in the {@link #GaugeView} array.
     * @attr name com.albebex.speedtest:gauge_backgroundColor
     */
    public static int GaugeView_gauge_backgroundColor = 1;

    /**
     * <p>This symbol is the offset where the {@link com.albebex.speedtest.R.attr#gauge_fillColor}
     * attribute's value can be found in the {@link #GaugeView} array.
     * @attr name com.albebex.speedtest:gauge_fillColor
     */
    public static int GaugeView_gauge_fillColor = 2;

    /**
     * <p>This symbol is the offset where the {@link com.albebex.speedtest.R.attr#gauge_maxValue}
     * attribute's value can be found in the {@link #GaugeView} array.
     * @attr name com.albebex.speedtest:gauge_maxValue
     */
    public static int GaugeView_gauge_maxValue = 3;

    /**
     * <p>This symbol is the offset where the {@link com.albebex.speedtest.R.attr#gauge_startAngle}
     * attribute's value can be found in the {@link #GaugeView} array.
     * @attr name com.albebex.speedtest:gauge_startAngle
     */
    public static int GaugeView_gauge_startAngle = 4;

    /**
     * <p>This symbol is the offset where the {@link com.albebex.speedtest.R.attr#gauge_strokeWidth}
     * attribute's value can be found in the {@link #GaugeView} array.
     * @attr name com.albebex.speedtest:gauge_strokeWidth
     */
    public static int GaugeView_gauge_strokeWidth = 5;

    private styleable() {}
  }
}
