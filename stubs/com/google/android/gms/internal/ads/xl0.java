// Stand-in for a class of the ads SDK's namespace (not served here) that serves two jobs: a two-view item binding, and a tone curve through control points.
package com.google.android.gms.internal.ads;

import android.view.View;
import android.widget.ImageView;

public final class xl0 {
    /** Binding: the item's root view and its image. */
    public final View b;
    public final ImageView c;

    /** Curve: control points as (x, y), x rising from 0 to 1. */
    private final double[] xs;
    private final double[] ys;

    public xl0(View root, ImageView image) {
        this.b = root;
        this.c = image;
        this.xs = new double[0];
        this.ys = new double[0];
    }

    public xl0(int pointCount) {
        this.b = null;
        this.c = null;
        this.xs = new double[pointCount];
        this.ys = new double[pointCount];
    }

    /** Sets control point {@code index} of the curve. */
    public void l(int index, double x, double y) {
        xs[index] = x;
        ys[index] = y;
    }

    /**
     * Samples the curve at {@code count} evenly spaced x from the first to the last control point;
     * each row is {x, y}. Between points the curve is a natural cubic spline.
     */
    public float[][] c(int count) {
        int n = xs.length;
        double[] second = new double[n];
        if (n > 2) {
            // Natural cubic spline: solve the tridiagonal system for the second derivatives.
            double[] u = new double[n];
            for (int i = 1; i < n - 1; i++) {
                double sig = (xs[i] - xs[i - 1]) / (xs[i + 1] - xs[i - 1]);
                double p = sig * second[i - 1] + 2.0;
                second[i] = (sig - 1.0) / p;
                double slopes = (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i]) - (ys[i] - ys[i - 1]) / (xs[i] - xs[i - 1]);
                u[i] = (6.0 * slopes / (xs[i + 1] - xs[i - 1]) - sig * u[i - 1]) / p;
            }
            second[n - 1] = 0.0;
            for (int k = n - 2; k >= 0; k--) {
                second[k] = second[k] * second[k + 1] + u[k];
            }
        }
        float[][] samples = new float[count][2];
        for (int s = 0; s < count; s++) {
            double x = count == 1 ? xs[0] : xs[0] + (xs[n - 1] - xs[0]) * s / (count - 1);
            samples[s][0] = (float) x;
            samples[s][1] = (float) valueAt(x, second);
        }
        return samples;
    }

    private double valueAt(double x, double[] second) {
        int n = xs.length;
        if (n == 1) {
            return ys[0];
        }
        int hi = 1;
        while (hi < n - 1 && xs[hi] < x) {
            hi++;
        }
        int lo = hi - 1;
        double h = xs[hi] - xs[lo];
        if (h == 0) {
            return ys[lo];
        }
        double a = (xs[hi] - x) / h;
        double b = (x - xs[lo]) / h;
        return a * ys[lo] + b * ys[hi] + ((a * a * a - a) * second[lo] + (b * b * b - b) * second[hi]) * (h * h) / 6.0;
    }
}
