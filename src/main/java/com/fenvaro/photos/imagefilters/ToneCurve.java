package com.fenvaro.photos.imagefilters;

/** Tone curves: a curve through control points that maps input levels (0..1) to output levels. */
public final class ToneCurve {
    private ToneCurve() {
    }

    /**
     * A smooth curve through a fixed number of control points, monotone between them (no
     * overshoot), so that a rising set of points gives a rising curve.
     */
    public static class Spline {
        private final double[] xs;
        private final double[] ys;

        /** pointCount control points, at first on the identity line from (0, 0) to (1, 1). */
        public Spline(int pointCount) {
            xs = new double[pointCount];
            ys = new double[pointCount];
            reset();
        }

        /** Puts every control point back on the identity line, evenly spaced. */
        public void reset() {
            int last = Math.max(1, xs.length - 1);
            for (int i = 0; i < xs.length; i++) {
                xs[i] = (double) i / last;
                ys[i] = xs[i];
            }
        }

        /** Sets control point index; the points are to be given in rising x. */
        public void setPoint(int index, double x, double y) {
            xs[index] = x;
            ys[index] = y;
        }

        /** The curve at count evenly spaced x from 0 to 1: one {x, y} row each, y kept in 0..1. */
        public float[][] sample(int count) {
            double[] tangents = tangents();
            float[][] rows = new float[count][2];
            for (int k = 0; k < count; k++) {
                double x = count == 1 ? 0 : (double) k / (count - 1);
                double y = valueAt(x, tangents);
                rows[k][0] = (float) x;
                rows[k][1] = (float) Math.max(0, Math.min(1, y));
            }
            return rows;
        }

        /** Fritsch-Carlson tangents of a monotone cubic Hermite curve. */
        private double[] tangents() {
            int n = xs.length;
            double[] m = new double[n];
            if (n < 2) {
                return m;
            }
            double[] d = new double[n - 1];
            for (int i = 0; i < n - 1; i++) {
                double h = xs[i + 1] - xs[i];
                d[i] = h == 0 ? 0 : (ys[i + 1] - ys[i]) / h;
            }
            m[0] = d[0];
            m[n - 1] = d[n - 2];
            for (int i = 1; i < n - 1; i++) {
                m[i] = d[i - 1] * d[i] <= 0 ? 0 : (d[i - 1] + d[i]) / 2;
            }
            for (int i = 0; i < n - 1; i++) {
                if (d[i] == 0) {
                    m[i] = 0;
                    m[i + 1] = 0;
                } else {
                    double a = m[i] / d[i];
                    double b = m[i + 1] / d[i];
                    double s = a * a + b * b;
                    if (s > 9) {
                        double t = 3 / Math.sqrt(s);
                        m[i] = t * a * d[i];
                        m[i + 1] = t * b * d[i];
                    }
                }
            }
            return m;
        }

        private double valueAt(double x, double[] m) {
            int n = xs.length;
            if (n == 1 || x <= xs[0]) {
                return ys[0];
            }
            if (x >= xs[n - 1]) {
                return ys[n - 1];
            }
            int i = 0;
            while (i < n - 2 && x > xs[i + 1]) {
                i++;
            }
            double h = xs[i + 1] - xs[i];
            if (h == 0) {
                return ys[i];
            }
            double t = (x - xs[i]) / h;
            double t2 = t * t;
            double t3 = t2 * t;
            return (2 * t3 - 3 * t2 + 1) * ys[i] + (t3 - 2 * t2 + t) * h * m[i]
                    + (-2 * t3 + 3 * t2) * ys[i + 1] + (t3 - t2) * h * m[i + 1];
        }
    }
}
