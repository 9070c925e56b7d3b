/*
 * Derives colour variants from an ARGB int by scaling or blending its red, green and blue
 * channels. Alpha is kept as it is, and each method keeps every channel within 0 to 255.
 */
package com.draritia.bildwoerterbuch.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Multiplies each channel by (1 - fraction). Example: 0xFF804020 with fraction 0.25 gives red
     * 96, green 48, blue 24. A fraction above 1 gives negative channels, which the clamps turn
     * into 0.
     */
    public static int darker(final int rgb, final double fraction) {
        int red = (int) Math.round(Color.red(rgb) * (1.0d - fraction));
        int green = (int) Math.round(Color.green(rgb) * (1.0d - fraction));
        int blue = (int) Math.round(Color.blue(rgb) * (1.0d - fraction));
        if (red < 0) {
            red = 0;
        } else if (red > 255) {
            red = 255;
        }
        if (green < 0) {
            green = 0;
        } else if (green > 255) {
            green = 255;
        }
        if (blue < 0) {
            blue = 0;
        } else if (blue > 255) {
            blue = 255;
        }
        return Color.argb(Color.alpha(rgb), red, green, blue);
    }

    /**
     * Multiplies each channel by (1 + fraction), so a channel at 0 stays 0. Example: red 200 with
     * fraction 0.5 gives 300, which is clamped to 255.
     */
    public static int lighter(final int rgb, final double fraction) {
        int red = (int) Math.round(Color.red(rgb) * (1 + fraction));
        int green = (int) Math.round(Color.green(rgb) * (1 + fraction));
        int blue = (int) Math.round(Color.blue(rgb) * (1 + fraction));
        if (red < 0) {
            red = 0;
        } else if (red > 255) {
            red = 255;
        }
        if (green < 0) {
            green = 0;
        } else if (green > 255) {
            green = 255;
        }
        if (blue < 0) {
            blue = 0;
        } else if (blue > 255) {
            blue = 255;
        }
        return Color.argb(Color.alpha(rgb), red, green, blue);
    }

    /**
     * Moves each channel toward 255 by a share of its remaining distance, after clamping fraction
     * to 0–1, so no channel can pass 255. Example: red 55 with fraction 0.5 becomes 55 + 100 =
     * 155.
     */
    public static int fadeToWhite(final int rgb, double fraction) {

        if (fraction < 0) {
            fraction = 0;
        }
        if (fraction > 1) {
            fraction = 1;
        }

        int red = Color.red(rgb);
        int green = Color.green(rgb);
        int blue = Color.blue(rgb);
        red += Math.round((255 - red) * fraction);
        green += Math.round((255 - green) * fraction);
        blue += Math.round((255 - blue) * fraction);
        return Color.argb(Color.alpha(rgb), red, green, blue);
    }

}
