/*
 * Builds segments fully saturated, full-brightness colors with hues spaced evenly around the wheel
 * from red, using the standard six-sector HSV to RGB conversion.
 */
package com.rensalix.humminbird;

import com.badlogic.gdx.graphics.Color;

public class RainbowPalette {

    public final Color[] colors;

    public RainbowPalette(int segments) {
        super();
        this.colors = new Color[segments];
        float s = 1;
        float v = 1;
        for (int i = 0; i < segments; i++) {
            // h stays below 1, so the sector is 0 to 5; six segments give red, yellow, green,
            // cyan, blue and magenta.
            float h = (float) i / segments;
            colors[i] = hsvToColor(h, s, v);
        }
    }

    private Color hsvToColor(float h, float s, float v) {
        // H: [0.0...1.0]
        // S: [0.0...1.0]
        // V: [0.0...1.0]
        int i = (int) (h * 6);
        float f = h * 6 - i;
        float p = v * (1 - s);
        float q = v * (1 - f * s);
        float t = v * (1 - (1 - f) * s);
        Color color;
        switch (i) {
            case 0:
                color = new Color(v, t, p, 1);
                break;
            case 1:
                color = new Color(q, v, p, 1);
                break;
            case 2:
                color = new Color(p, v, t, 1);
                break;
            case 3:
                color = new Color(p, q, v, 1);
                break;
            case 4:
                color = new Color(t, p, v, 1);
                break;
            case 5:
                color = new Color(v, p, q, 1);
                break;
            default:
                // Reached when h * 6 truncates outside 0..5, as h = 1.0 does.
                throw new RuntimeException("HSV to RGB error. Input: " + h + ", " + s + ", " + v);
        }
        return color;
    }
}
