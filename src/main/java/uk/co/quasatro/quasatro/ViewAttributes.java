/*
 * Holds arrays of attribute resource ids for the slider, gauge, button and panel views, plus one
 * theme entry. Code reading attributes through these arrays indexes results by position, so
 * reordering or inserting entries shifts every index.
 */
package uk.co.quasatro.quasatro;

// Styleable attribute arrays for the custom views.
public final class ViewAttributes {

    public static final int[] sliderAttrs = {2130771968, 2130771969, 2130771970};
    public static final int[] gaugeAttrs = {2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995};
    public static final int[] buttonAttrs = {2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977,
            2130771978, 2130771979};
    public static final int[] panelAttrs = {2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986,
            2130771987, 2130771988, 2130771989};
    public static final int[] themeAttrs = {16842803};
}
