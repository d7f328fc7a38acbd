/*
 * Stand-in for the meter maker's native spectral library (a JNI library wrapped by this class),
 * which cannot be had. Same package and the static members the app calls; everything is computed
 * from the input with the published colour-science formulas.
 *
 * Correction model (the meter stand-in in stubs/test applies its exact inverse):
 *  - Pixel p of the meter's sensor sees wavelength lambda(p) = sum_{k=0..5} wl[k] * p^k nm
 *    (SetWavelength; the same polynomial as SpectrumMeter.setBaselineWavelength).
 *  - A raw count is   raw(p) = c(p) + darkPattern[p] * t / DARK_REFERENCE_TIME + level,
 *    with t the integration time in ms and level a count common to all pixels.
 *    SubDarkPatternAndLevel removes the dark pattern (scaled by t) and then the level, taken as the
 *    mean of the pixels baselineStart..baselineEnd (the sensor's blind 250-300 nm band; baseline
 *    method 0 takes no level). The pre-test method has no part in this model.
 *  - c(p) is non-linear in the light: the linear count is c / f(c) with
 *    f(c) = sum_{k=0..7} nl[k] * c^k (no correction for c <= 0 or f(c) <= 0).
 *  - The linear counts are resampled from the pixel wavelengths to the 1 nm grid 380..780 by
 *    linear interpolation between the two neighbouring pixels, and multiplied by calib[i]:
 *        out[i] = calib[i] * linear(380 + i)
 *    So the meter gives linear(lambda) = E(lambda) * t / calib(lambda) for a spectral irradiance E
 *    (W/m2/nm), out[i] = E(380 + i) * t, and lux = Y * calib[401] / t with calib[401] = 683.
 *    It is not divided by t (SpectrumMeter divides). The inverse is exact at each pixel's wavelength;
 *    between pixels the light is taken as linear.
 *  - DoDataCorrectUsebacklight linearises both frames, levels the background by the mean of its own
 *    pixels at 250-300 nm (so a raw or a dark-subtracted background both work) and subtracts it
 *    times backgroundScale before resampling.
 *
 * Data, read at run time from Debian's colord-data (/usr/share/colord): CIE 1931 2 degree and
 * CIE 1964 10 degree colour-matching functions (cmf/), the CIE test colour samples TCS01..15 and the
 * CIE daylight components S0, S1, S2 (ref/). The 5 nm tables are brought to 1 nm by Sprague
 * interpolation (CIE 167), the daylight components linearly (CIE 15).
 *
 * GetColormetricParam (its mode, always 0 from the app, selects nothing), index: [0] x, [1] y (CIE 1931), [2] CCT (K), [3] Ra, [4] Y = sum s*ybar*dl,
 * [5] u', [6] v' (CIE 1976), [7] peak wavelength, [9..23] R1..R15, [39] CQS, [40] dominant
 * wavelength (negative: complementary, for purples), [41] excitation purity (%), both from the
 * equal-energy white, [43] Duv, [44] S/P ratio, [45] PPFD per unit of [4] (PPFD = [45] * lux / [4]),
 * [47] TLCI Qa, [48] GAI; the other indices stay 0.
 *  - CCT and Duv: the point of the Planckian locus (c2 = 1.4388e-2 m K) nearest to the source in
 *    CIE 1960 uv, found by a grid and a ternary search (the exact minimum Ohno's method approximates).
 *  - Ra, R1..R15: CIE 13.3 (reference: Planck below 5000 K, CIE daylight from 5000 K; von Kries in
 *    CIE 1960 uv; CIE 1964 W*U*V*).
 *  - GAI: area of the TCS01..08 polygon in CIE 1976 u'v', relative to the equal-energy spectrum (100).
 * Stated approximations, where no served package holds the data:
 *  - CQS: the NIST CQS formula (CMCCAT2000 to D65, CIELAB, saturation factor, RMS, 0-100 scaling,
 *    CCT factor) over CIE TCS01..15 in place of the 15 saturated Munsell samples.
 *  - TLCI Qa: 100 / (1 + (dE/3.16)^2.4) with dE the mean CIEDE2000 over TCS01..15 (adapted as for
 *    CQS) against the CRI reference, in place of the camera model and the 24-patch chart.
 *  - S/P: scotopic V'(lambda) approximated by 0.992 exp(-321.9 (lambda_um - 0.503)^2).
 *  - TM-30 (CalculateTM30): the TM-30-15 method (CIE 1964 10 degree observer, Planck/daylight
 *    reference blended over 4000-5000 K, CAM02-UCS, Rf with factor 7.54, 16 hue bins, Rg) over 99
 *    synthetic Gaussian band and notch reflectances in place of the 99 colour evaluation samples.
 */
package cc.calraria.asensetek.SpectrumGenius;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SpectrumDataProcessor {

    /** The 1 nm grid 380..780 nm of the corrected spectrum. */
    public static double[] wavelengthCIE = new double[401];

    static {
        for (int i = 0; i < 401; i++) {
            wavelengthCIE[i] = 380 + i;
        }
    }

    /** Integration time (ms) at which darkPattern holds the dark counts. */
    private static final double DARK_REFERENCE_TIME = 1000.0;
    private static final String COLORD = "/usr/share/colord/";
    private static final double C2 = 1.4388e-2;
    /** Micromoles of photons per second for 1 W at 1 nm: 1e-3 / (h c N_A). */
    private static final double PHOTON_UMOL = 1e-3 / (6.62607015e-34 * 299792458.0 * 6.02214076e23);

    private static double[] sPixelWavelength = new double[0];

    // 1 nm tables from 360 nm (daylight from 300 nm)
    private static double[][] sCmf2;
    private static double[][] sCmf10;
    private static double[][] sTcs;
    private static double[][] sDaylight;
    private static double[][] sTm30Samples;

    // ------------------------------------------------------------------------------------------
    // Meter correction
    // ------------------------------------------------------------------------------------------

    public static void SetWavelength(float[] wlCoef, int pixelCount) {
        double[] w = new double[pixelCount];
        for (int p = 0; p < pixelCount; p++) {
            double v = 0, pk = 1;
            for (int k = 0; k < 6; k++) {
                v += wlCoef[k] * pk;
                pk *= p;
            }
            w[p] = v;
        }
        sPixelWavelength = w;
    }

    public static short[] SubDarkPatternAndLevel(short[] pixels, int pixelCount, int baselineMethod, int baselineStart,
                                                 int baselineEnd, short[] darkPattern, int integrationTime, int preTestMethod) {
        short[] out = pixels.clone();
        int count = Math.min(pixelCount, Math.min(pixels.length, darkPattern.length));
        double[] v = new double[count];
        for (int p = 0; p < count; p++) {
            v[p] = pixels[p] - darkPattern[p] * integrationTime / DARK_REFERENCE_TIME;
        }
        double level = 0;
        int from = Math.max(0, baselineStart), to = Math.min(count - 1, baselineEnd);
        if (baselineMethod != 0 && from <= to) {
            for (int p = from; p <= to; p++) {
                level += v[p];
            }
            level /= (to - from + 1);
        }
        for (int p = 0; p < count; p++) {
            out[p] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v[p] - level)));
        }
        return out;
    }

    public static void DoDataCorrect(short[] pixels, double[] out, int pixelCount, float[] nlCoef, float[] calib) {
        int count = Math.min(pixelCount, pixels.length);
        double[] lin = new double[count];
        for (int p = 0; p < count; p++) {
            lin[p] = linearize(pixels[p], nlCoef);
        }
        resample(lin, out, calib);
    }

    public static void DoDataCorrectUsebacklight(short[] pixels, short[] background, double[] out, int pixelCount,
                                                 float backgroundScale, float[] nlCoef, float[] calib) {
        int count = Math.min(pixelCount, Math.min(pixels.length, background.length));
        double level = 0;
        int n = 0;
        for (int p = 0; p < count && p < sPixelWavelength.length; p++) {
            if (sPixelWavelength[p] > 250 && sPixelWavelength[p] < 300) {
                level += background[p];
                n++;
            }
        }
        if (n > 0) {
            level /= n;
        }
        double[] lin = new double[count];
        for (int p = 0; p < count; p++) {
            lin[p] = linearize(pixels[p], nlCoef) - backgroundScale * linearize(background[p] - level, nlCoef);
        }
        resample(lin, out, calib);
    }

    private static double linearize(double c, float[] nl) {
        if (c <= 0) {
            return c;
        }
        double f = 0, ck = 1;
        for (int k = 0; k < nl.length && k < 8; k++) {
            f += nl[k] * ck;
            ck *= c;
        }
        return f > 0 ? c / f : c;
    }

    private static void resample(double[] lin, double[] out, float[] calib) {
        int count = Math.min(lin.length, sPixelWavelength.length);
        if (count < 2) {
            return;
        }
        double[] w = sPixelWavelength;
        for (int i = 0; i < out.length && i < 401; i++) {
            double l = 380 + i;
            if (l < w[0] || l > w[count - 1]) {
                continue;
            }
            int lo = 0, hi = count - 1;
            while (hi - lo > 1) {
                int mid = (lo + hi) / 2;
                if (w[mid] <= l) {
                    lo = mid;
                } else {
                    hi = mid;
                }
            }
            double f = (l - w[lo]) / (w[hi] - w[lo]);
            out[i] = (lin[lo] + (lin[hi] - lin[lo]) * f) * calib[i];
        }
    }

    // ------------------------------------------------------------------------------------------
    // Spectra
    // ------------------------------------------------------------------------------------------

    /** Planck's spectral radiance at temperature, relative to 100 at 560 nm (as CIE illuminant A). */
    public static void CalculatePlankLocus(double[] wavelengths, double[] out, int n, int temperature) {
        double norm = planck(560, temperature);
        for (int i = 0; i < n; i++) {
            out[i] = 100 * planck(wavelengths[i], temperature) / norm;
        }
    }

    private static double planck(double nm, double t) {
        double l = nm * 1e-9;
        return 1 / (l * l * l * l * l * (Math.exp(C2 / (l * t)) - 1));
    }

    /** CIE daylight at correlated colour temperature t (CIE 15), at wavelength nm. */
    private static double daylight(double nm, double t) {
        double xd;
        if (t <= 7000) {
            xd = -4.6070e9 / (t * t * t) + 2.9678e6 / (t * t) + 0.09911e3 / t + 0.244063;
        } else {
            xd = -2.0064e9 / (t * t * t) + 1.9018e6 / (t * t) + 0.24748e3 / t + 0.237040;
        }
        double yd = -3.000 * xd * xd + 2.870 * xd - 0.275;
        double m = 0.0241 + 0.2562 * xd - 0.7341 * yd;
        double m1 = (-1.3515 - 1.7703 * xd + 5.9114 * yd) / m;
        double m2 = (0.0300 - 31.4424 * xd + 30.0717 * yd) / m;
        return at(sDaylight[0], 300, nm) + m1 * at(sDaylight[1], 300, nm) + m2 * at(sDaylight[2], 300, nm);
    }

    /** The CRI reference: Planck below 5000 K, daylight from 5000 K. */
    private static double[] reference(double[] wl, int n, double cct) {
        double[] r = new double[n];
        for (int i = 0; i < n; i++) {
            r[i] = cct < 5000 ? planck(wl[i], cct) : daylight(wl[i], cct);
        }
        return r;
    }

    // ------------------------------------------------------------------------------------------
    // Colorimetry
    // ------------------------------------------------------------------------------------------

    public static double[] GetColormetricParam(double[] wavelengths, double[] spectrum, int n, int mode) {
        load();
        double[] r = new double[49];
        double dl = step(wavelengths, n);
        double[] xyz = tristimulus(wavelengths, spectrum, null, n, sCmf2, dl);
        double sum = xyz[0] + xyz[1] + xyz[2];
        if (!(sum > 0) || !(xyz[1] > 0)) {
            return r;
        }
        double x = xyz[0] / sum, y = xyz[1] / sum;
        double d = xyz[0] + 15 * xyz[1] + 3 * xyz[2];
        double u = 4 * xyz[0] / d, v = 6 * xyz[1] / d;
        double[] td = cctDuv(u, v);
        r[0] = x;
        r[1] = y;
        r[2] = td[0];
        r[4] = xyz[1];
        r[5] = u;
        r[6] = 1.5 * v;
        r[43] = td[1];

        int peak = 0;
        for (int i = 1; i < n; i++) {
            if (spectrum[i] > spectrum[peak]) {
                peak = i;
            }
        }
        r[7] = wavelengths[peak];

        double[] ri = renderingIndices(wavelengths, spectrum, n, td[0], dl);
        double ra = 0;
        for (int i = 0; i < 15; i++) {
            r[9 + i] = ri[i];
            if (i < 8) {
                ra += ri[i] / 8;
            }
        }
        r[3] = ra;
        double[] dp = dominantAndPurity(x, y);
        r[40] = dp[0];
        r[41] = dp[1];

        double[] rf = reference(wavelengths, n, td[0]);
        double[][] lab = adaptedLab(wavelengths, spectrum, rf, n, dl);
        r[39] = cqs(lab, td[0]);
        r[47] = tlci(lab);
        r[48] = gai(wavelengths, spectrum, n, dl);

        double scotopic = 0, ppf = 0;
        for (int i = 0; i < n; i++) {
            double um = wavelengths[i] / 1000 - 0.503;
            scotopic += spectrum[i] * 0.992 * Math.exp(-321.9 * um * um) * dl;
            if (wavelengths[i] >= 400 && wavelengths[i] <= 700) {
                ppf += spectrum[i] * wavelengths[i] * PHOTON_UMOL * dl;
            }
        }
        r[44] = 1700 * scotopic / (683 * xyz[1]);
        r[45] = ppf / 683;
        return r;
    }

    private static double step(double[] wl, int n) {
        return n > 1 ? (wl[n - 1] - wl[0]) / (n - 1) : 1;
    }

    /** X, Y, Z of spectrum (times the reflectance when given) with the 1 nm CMF table. */
    private static double[] tristimulus(double[] wl, double[] s, double[] refl, int n, double[][] cmf, double dl) {
        double[] t = new double[3];
        for (int i = 0; i < n; i++) {
            double e = s[i] * (refl == null ? 1 : refl[i]) * dl;
            for (int k = 0; k < 3; k++) {
                t[k] += e * at(cmf[k], 360, wl[i]);
            }
        }
        return t;
    }

    private static double[] sampleAt(double[] table, double start, double[] wl, int n) {
        double[] r = new double[n];
        for (int i = 0; i < n; i++) {
            r[i] = at(table, start, wl[i]);
        }
        return r;
    }

    private static double[] uv1960(double[] xyz) {
        double d = xyz[0] + 15 * xyz[1] + 3 * xyz[2];
        return new double[]{4 * xyz[0] / d, 6 * xyz[1] / d};
    }

    private static double[] planckUv(double t) {
        double[] xyz = new double[3];
        for (int l = 360; l <= 830; l++) {
            double e = planck(l, t);
            for (int k = 0; k < 3; k++) {
                xyz[k] += e * sCmf2[k][l - 360];
            }
        }
        return uv1960(xyz);
    }

    private static double locusDistance(double u, double v, double t) {
        double[] p = planckUv(t);
        return (u - p[0]) * (u - p[0]) + (v - p[1]) * (v - p[1]);
    }

    /** {CCT, Duv}: the nearest point of the Planckian locus (1000..100000 K) in CIE 1960 uv. */
    private static double[] cctDuv(double u, double v) {
        int steps = 300, best = 0;
        double bestD = Double.MAX_VALUE;
        for (int k = 0; k <= steps; k++) {
            double d = locusDistance(u, v, 1000 * Math.pow(100, (double) k / steps));
            if (d < bestD) {
                bestD = d;
                best = k;
            }
        }
        double lo = Math.log(1000 * Math.pow(100, (double) Math.max(0, best - 1) / steps));
        double hi = Math.log(1000 * Math.pow(100, (double) Math.min(steps, best + 1) / steps));
        for (int i = 0; i < 100; i++) {
            double a = lo + (hi - lo) / 3, b = hi - (hi - lo) / 3;
            if (locusDistance(u, v, Math.exp(a)) < locusDistance(u, v, Math.exp(b))) {
                hi = b;
            } else {
                lo = a;
            }
        }
        double t = Math.exp((lo + hi) / 2);
        double[] p = planckUv(t);
        double duv = Math.sqrt(locusDistance(u, v, t));
        return new double[]{t, v >= p[1] ? duv : -duv};
    }

    /** R1..R15 of CIE 13.3. */
    private static double[] renderingIndices(double[] wl, double[] s, int n, double cct, double dl) {
        double[] ref = reference(wl, n, cct);
        double[] wt = tristimulus(wl, s, null, n, sCmf2, dl), wr = tristimulus(wl, ref, null, n, sCmf2, dl);
        double kt = 100 / wt[1], kr = 100 / wr[1];
        double[] uvt = uv1960(wt), uvr = uv1960(wr);
        double ct = cd(uvt)[0], dt = cd(uvt)[1], cr = cd(uvr)[0], dr = cd(uvr)[1];
        double[] r = new double[15];
        for (int i = 0; i < 15; i++) {
            double[] refl = sampleAt(sTcs[i], 360, wl, n);
            double[] xr = tristimulus(wl, ref, refl, n, sCmf2, dl), xt = tristimulus(wl, s, refl, n, sCmf2, dl);
            double yr = xr[1] * kr, yt = xt[1] * kt;
            double[] uvri = uv1960(xr), uvti = uv1960(xt);
            double cti = cd(uvti)[0], dti = cd(uvti)[1];
            double den = 16.518 + 1.481 * cr / ct * cti - dr / dt * dti;
            double ua = (10.872 + 0.404 * cr / ct * cti - 4 * dr / dt * dti) / den, va = 5.520 / den;
            double w1 = 25 * Math.cbrt(yr) - 17, w2 = 25 * Math.cbrt(yt) - 17;
            double du = 13 * w1 * (uvri[0] - uvr[0]) - 13 * w2 * (ua - uvr[0]);
            double dv = 13 * w1 * (uvri[1] - uvr[1]) - 13 * w2 * (va - uvr[1]);
            r[i] = 100 - 4.6 * Math.sqrt((w1 - w2) * (w1 - w2) + du * du + dv * dv);
        }
        return r;
    }

    private static double[] cd(double[] uv) {
        return new double[]{(4 - uv[0] - 10 * uv[1]) / uv[1], (1.708 * uv[1] + 0.404 - 1.481 * uv[0]) / uv[1]};
    }

    /** {dominant wavelength, excitation purity %} from the equal-energy white point. */
    private static double[] dominantAndPurity(double x, double y) {
        double w = 1.0 / 3, dx = x - w, dy = y - w;
        if (Math.hypot(dx, dy) < 1e-9) {
            return new double[]{0, 0};
        }
        double[] hit = locusHit(w, dx, dy);
        if (hit != null) {
            return new double[]{hit[0], 100 / hit[1]};
        }
        // purple: purity from the line of purples, wavelength complementary
        double[] a = chromaticity(380), b = chromaticity(780);
        double t = rayHit(w, w, dx, dy, a, b);
        double[] comp = locusHit(w, -dx, -dy);
        return new double[]{comp == null ? 0 : -comp[0], t > 0 ? 100 / t : 0};
    }

    /** {wavelength, ray parameter} of the outermost crossing of the ray with the spectral locus. */
    private static double[] locusHit(double w, double dx, double dy) {
        double[] best = null;
        double[] a = chromaticity(380);
        for (int l = 381; l <= 780; l++) {
            double[] b = chromaticity(l);
            double t = rayHit(w, w, dx, dy, a, b);
            if (t > 0 && (best == null || t > best[1])) {
                double s = segmentParam(w, w, dx, dy, a, b);
                best = new double[]{l - 1 + s, t};
            }
            a = b;
        }
        return best;
    }

    private static double[] chromaticity(int l) {
        double x = sCmf2[0][l - 360], y = sCmf2[1][l - 360], z = sCmf2[2][l - 360];
        return new double[]{x / (x + y + z), y / (x + y + z)};
    }

    /** Ray parameter t where (ox,oy)+t(dx,dy) crosses segment a-b, or -1. */
    private static double rayHit(double ox, double oy, double dx, double dy, double[] a, double[] b) {
        double ex = b[0] - a[0], ey = b[1] - a[1];
        double den = dx * ey - dy * ex;
        if (Math.abs(den) < 1e-15) {
            return -1;
        }
        double t = ((a[0] - ox) * ey - (a[1] - oy) * ex) / den;
        double s = ((a[0] - ox) * dy - (a[1] - oy) * dx) / den;
        return (s >= 0 && s <= 1) ? t : -1;
    }

    private static double segmentParam(double ox, double oy, double dx, double dy, double[] a, double[] b) {
        double ex = b[0] - a[0], ey = b[1] - a[1];
        return ((a[0] - ox) * dy - (a[1] - oy) * dx) / (dx * ey - dy * ex);
    }

    private static double gai(double[] wl, double[] s, int n, double dl) {
        double[] ones = new double[n];
        java.util.Arrays.fill(ones, 1);
        return 100 * tcsArea(wl, s, n, dl) / tcsArea(wl, ones, n, dl);
    }

    private static double tcsArea(double[] wl, double[] s, int n, double dl) {
        double[] px = new double[8], py = new double[8];
        for (int i = 0; i < 8; i++) {
            double[] uv = uv1960(tristimulus(wl, s, sampleAt(sTcs[i], 360, wl, n), n, sCmf2, dl));
            px[i] = uv[0];
            py[i] = 1.5 * uv[1];
        }
        return polygonArea(px, py, 8);
    }

    private static double polygonArea(double[] px, double[] py, int n) {
        double a = 0;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            a += px[i] * py[j] - px[j] * py[i];
        }
        return Math.abs(a) / 2;
    }

    // CMCCAT2000 with full adaptation to D65, then CIELAB: {L, a, b} of TCS01..15 under the test
    // source (rows 0..14) and under the reference (rows 15..29).
    private static final double[][] CMCCAT2000 = {
            {0.7982, 0.3389, -0.1371}, {-0.5918, 1.5512, 0.0406}, {0.0008, 0.0239, 0.9753}};
    private static final double[] D65 = {95.047, 100, 108.883};

    private static double[][] adaptedLab(double[] wl, double[] s, double[] ref, int n, double dl) {
        double[][] lab = new double[30][];
        double[][] inv = invert(CMCCAT2000);
        double[] rgbD65 = mul(CMCCAT2000, D65);
        for (int side = 0; side < 2; side++) {
            double[] spd = side == 0 ? s : ref;
            double[] w = tristimulus(wl, spd, null, n, sCmf2, dl);
            double k = 100 / w[1];
            double[] rgbW = mul(CMCCAT2000, new double[]{w[0] * k, 100, w[2] * k});
            for (int i = 0; i < 15; i++) {
                double[] t = tristimulus(wl, spd, sampleAt(sTcs[i], 360, wl, n), n, sCmf2, dl);
                double[] rgb = mul(CMCCAT2000, new double[]{t[0] * k, t[1] * k, t[2] * k});
                for (int c = 0; c < 3; c++) {
                    rgb[c] *= rgbD65[c] / rgbW[c];
                }
                lab[side * 15 + i] = lab(mul(inv, rgb), D65);
            }
        }
        return lab;
    }

    private static double[] lab(double[] xyz, double[] white) {
        double fx = labF(xyz[0] / white[0]), fy = labF(xyz[1] / white[1]), fz = labF(xyz[2] / white[2]);
        return new double[]{116 * fy - 16, 500 * (fx - fy), 200 * (fy - fz)};
    }

    private static double labF(double t) {
        return t > 216.0 / 24389 ? Math.cbrt(t) : (24389.0 / 27 * t + 16) / 116;
    }

    /** CQS Qa (NIST formula) over the 15 samples of adaptedLab. */
    private static double cqs(double[][] lab, double cct) {
        double sum = 0;
        for (int i = 0; i < 15; i++) {
            double[] t = lab[i], r = lab[15 + i];
            double de2 = sq(t[0] - r[0]) + sq(t[1] - r[1]) + sq(t[2] - r[2]);
            double dc = Math.hypot(t[1], t[2]) - Math.hypot(r[1], r[2]);
            if (dc > 0) {
                de2 -= dc * dc;
            }
            sum += Math.max(0, de2);
        }
        double qa = 100 - 3.1 * Math.sqrt(sum / 15);
        double q = 10 * Math.log(Math.exp(qa / 10) + 1);
        double m = cct < 3500 ? cct * cct * cct * 9.2672e-11 - cct * cct * 8.3959e-7 + cct * 0.00255 - 1.612 : 1;
        return m * q;
    }

    private static double tlci(double[][] lab) {
        double de = 0;
        for (int i = 0; i < 15; i++) {
            de += ciede2000(lab[i], lab[15 + i]) / 15;
        }
        return 100 / (1 + Math.pow(de / 3.16, 2.4));
    }

    private static double ciede2000(double[] p, double[] q) {
        double c1 = Math.hypot(p[1], p[2]), c2 = Math.hypot(q[1], q[2]), cm = (c1 + c2) / 2;
        double g = 0.5 * (1 - Math.sqrt(Math.pow(cm, 7) / (Math.pow(cm, 7) + Math.pow(25, 7))));
        double a1 = (1 + g) * p[1], a2 = (1 + g) * q[1];
        double cp1 = Math.hypot(a1, p[2]), cp2 = Math.hypot(a2, q[2]);
        double h1 = cp1 == 0 ? 0 : Math.toDegrees(Math.atan2(p[2], a1)), h2 = cp2 == 0 ? 0 : Math.toDegrees(Math.atan2(q[2], a2));
        if (h1 < 0) h1 += 360;
        if (h2 < 0) h2 += 360;
        double dh = h2 - h1;
        if (cp1 * cp2 == 0) dh = 0;
        else if (dh > 180) dh -= 360;
        else if (dh < -180) dh += 360;
        double dL = q[0] - p[0], dC = cp2 - cp1, dH = 2 * Math.sqrt(cp1 * cp2) * Math.sin(Math.toRadians(dh / 2));
        double lm = (p[0] + q[0]) / 2, cpm = (cp1 + cp2) / 2, hm = h1 + h2;
        if (cp1 * cp2 != 0) {
            hm = Math.abs(h1 - h2) <= 180 ? hm / 2 : (hm < 360 ? (hm + 360) / 2 : (hm - 360) / 2);
        }
        double t = 1 - 0.17 * Math.cos(Math.toRadians(hm - 30)) + 0.24 * Math.cos(Math.toRadians(2 * hm))
                + 0.32 * Math.cos(Math.toRadians(3 * hm + 6)) - 0.20 * Math.cos(Math.toRadians(4 * hm - 63));
        double sl = 1 + 0.015 * sq(lm - 50) / Math.sqrt(20 + sq(lm - 50)), sc = 1 + 0.045 * cpm, sh = 1 + 0.015 * cpm * t;
        double rt = -2 * Math.sqrt(Math.pow(cpm, 7) / (Math.pow(cpm, 7) + Math.pow(25, 7)))
                * Math.sin(Math.toRadians(60 * Math.exp(-sq((hm - 275) / 25))));
        return Math.sqrt(sq(dL / sl) + sq(dC / sc) + sq(dH / sh) + rt * dC / sc * dH / sh);
    }

    // ------------------------------------------------------------------------------------------
    // Flicker
    // ------------------------------------------------------------------------------------------

    /**
     * Transforms the first n samples of data, zero-padded to m points (m a power of two, radix 2),
     * and returns twice the index of the strongest non-DC bin below m/2, i.e. its position in an
     * interleaved re/im array. dir is the sign of the transform (1 forward); data is left as it is.
     */
    public static int ComplexFFT(float[] data, int n, int m, int dir) {
        double[] re = new double[m], im = new double[m];
        for (int i = 0; i < n; i++) {
            re[i] = data[i];
        }
        double sign = dir >= 0 ? -1 : 1;
        for (int i = 1, j = 0; i < m; i++) {
            int bit = m >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= m; len <<= 1) {
            double ang = sign * 2 * Math.PI / len;
            for (int i = 0; i < m; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(ang * k), wi = Math.sin(ang * k);
                    int a = i + k, b = i + k + len / 2;
                    double xr = re[b] * wr - im[b] * wi, xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                }
            }
        }
        int best = 1;
        for (int k = 1; k < m / 2; k++) {
            if (Math.hypot(re[k], im[k]) > Math.hypot(re[best], im[best])) {
                best = k;
            }
        }
        return 2 * best;
    }

    // ------------------------------------------------------------------------------------------
    // TM-30 (approximation, see the top of the file)
    // ------------------------------------------------------------------------------------------

    /**
     * spectrum: n values on 380 + i nm. Returns 66 values: 16 reference (x, y) of the colour vector
     * graphic (unit circle at each hue bin's reference hue), 16 test (x, y) shifted by the bin's
     * a', b' change relative to its reference chroma, then Rf and Rg.
     */
    public static double[] CalculateTM30(double[] spectrum, int n, float cct) {
        load();
        double[] r = new double[66];
        double[] wl = new double[n];
        for (int i = 0; i < n; i++) {
            wl[i] = 380 + i;
        }
        double[] w2 = tristimulus(wl, spectrum, null, n, sCmf2, 1);
        if (!(w2[1] > 0)) {
            return r;
        }
        double t = cct;
        if (!(t >= 1000 && t <= 100000)) {
            t = cctDuv(uv1960(w2)[0], uv1960(w2)[1])[0];
        }
        double[] ref = new double[n];
        double[] p = new double[n], d = new double[n];
        for (int i = 0; i < n; i++) {
            p[i] = planck(wl[i], t);
            d[i] = t >= 4000 ? daylight(wl[i], t) : 0;
        }
        double py = tristimulus(wl, p, null, n, sCmf10, 1)[1];
        double dy = t >= 4000 ? tristimulus(wl, d, null, n, sCmf10, 1)[1] : 1;
        double m = t <= 4000 ? 0 : (t >= 5000 ? 1 : (t - 4000) / 1000);
        for (int i = 0; i < n; i++) {
            ref[i] = (1 - m) * p[i] / py + m * d[i] / dy;
        }

        int count = sTm30Samples.length;
        double[][] jt = ucs(wl, spectrum, n), jr = ucs(wl, ref, n);
        double sumDe = 0;
        double[] at = new double[16], bt = new double[16], ar = new double[16], br = new double[16];
        int[] nb = new int[16];
        for (int i = 0; i < count; i++) {
            sumDe += Math.sqrt(sq(jt[i][0] - jr[i][0]) + sq(jt[i][1] - jr[i][1]) + sq(jt[i][2] - jr[i][2]));
            double h = Math.atan2(jr[i][2], jr[i][1]);
            if (h < 0) {
                h += 2 * Math.PI;
            }
            int bin = Math.min(15, (int) (h / (Math.PI / 8)));
            at[bin] += jt[i][1];
            bt[bin] += jt[i][2];
            ar[bin] += jr[i][1];
            br[bin] += jr[i][2];
            nb[bin]++;
        }
        double[] tx = new double[16], ty = new double[16], rx = new double[16], ry = new double[16];
        int used = 0;
        for (int j = 0; j < 16; j++) {
            double hr = (j + 0.5) * Math.PI / 8, cx = Math.cos(hr), cy = Math.sin(hr);
            double sx = cx, sy = cy;
            if (nb[j] > 0) {
                double a1 = ar[j] / nb[j], b1 = br[j] / nb[j], a2 = at[j] / nb[j], b2 = bt[j] / nb[j];
                double c = Math.hypot(a1, b1);
                cx = a1 / c;
                cy = b1 / c;
                sx = cx + (a2 - a1) / c;
                sy = cy + (b2 - b1) / c;
                rx[used] = a1;
                ry[used] = b1;
                tx[used] = a2;
                ty[used] = b2;
                used++;
            }
            r[2 * j] = cx;
            r[2 * j + 1] = cy;
            r[32 + 2 * j] = sx;
            r[32 + 2 * j + 1] = sy;
        }
        r[64] = 10 * Math.log(Math.exp((100 - 7.54 * sumDe / count) / 10) + 1);
        r[65] = 100 * polygonArea(tx, ty, used) / polygonArea(rx, ry, used);
        return r;
    }

    /** CAM02-UCS J', a', b' of the TM-30 samples under spd (CIE 1964 10 degree, La 100, Yb 20, D 1). */
    private static double[][] ucs(double[] wl, double[] spd, int n) {
        double[][] cat02 = {{0.7328, 0.4296, -0.1624}, {-0.7036, 1.6975, 0.0061}, {0.0030, 0.0136, 0.9834}};
        double[][] hpe = {{0.38971, 0.68898, -0.07868}, {-0.22981, 1.18340, 0.04641}, {0, 0, 1}};
        double[][] toHpe = mul(hpe, invert(cat02));
        double la = 100, yb = 20, nc = 1, c = 0.69;
        double k = 1 / (5 * la + 1);
        double fl = 0.2 * Math.pow(k, 4) * 5 * la + 0.1 * sq(1 - Math.pow(k, 4)) * Math.cbrt(5 * la);
        double nn = yb / 100, nbb = 0.725 * Math.pow(nn, -0.2), z = 1.48 + Math.sqrt(nn);
        double[] w = tristimulus(wl, spd, null, n, sCmf10, 1);
        double scale = 100 / w[1];
        double[] rgbW = mul(cat02, new double[]{w[0] * scale, 100, w[2] * scale});
        double[] aw = compress(mul(toHpe, new double[]{100, 100, 100}), fl);
        double awA = (2 * aw[0] + aw[1] + aw[2] / 20 - 0.305) * nbb;
        double[][] out = new double[sTm30Samples.length][];
        for (int i = 0; i < out.length; i++) {
            double[] t = tristimulus(wl, spd, sampleAt(sTm30Samples[i], 360, wl, n), n, sCmf10, 1);
            double[] rgb = mul(cat02, new double[]{t[0] * scale, t[1] * scale, t[2] * scale});
            for (int j = 0; j < 3; j++) {
                rgb[j] *= 100 / rgbW[j];
            }
            double[] ra = compress(mul(toHpe, rgb), fl);
            double a = ra[0] - 12 * ra[1] / 11 + ra[2] / 11, b = (ra[0] + ra[1] - 2 * ra[2]) / 9;
            double h = Math.atan2(b, a);
            double et = 0.25 * (Math.cos(h + 2) + 3.8);
            double aa = (2 * ra[0] + ra[1] + ra[2] / 20 - 0.305) * nbb;
            double j = 100 * Math.pow(Math.max(0, aa / awA), c * z);
            double tt = (50000.0 / 13 * nc * nbb * et * Math.hypot(a, b)) / (ra[0] + ra[1] + 21.0 / 20 * ra[2]);
            double cc = Math.pow(tt, 0.9) * Math.sqrt(j / 100) * Math.pow(1.64 - Math.pow(0.29, nn), 0.73);
            double mm = Math.log(1 + 0.0228 * cc * Math.pow(fl, 0.25)) / 0.0228;
            out[i] = new double[]{1.7 * j / (1 + 0.007 * j), mm * Math.cos(h), mm * Math.sin(h)};
        }
        return out;
    }

    private static double[] compress(double[] rgb, double fl) {
        double[] r = new double[3];
        for (int i = 0; i < 3; i++) {
            double f = Math.pow(fl * Math.abs(rgb[i]) / 100, 0.42);
            r[i] = Math.signum(rgb[i]) * 400 * f / (f + 27.13) + 0.1;
        }
        return r;
    }

    // ------------------------------------------------------------------------------------------
    // Tables and small maths
    // ------------------------------------------------------------------------------------------

    private static synchronized void load() {
        if (sCmf2 != null) {
            return;
        }
        sCmf10 = to1nm(read("cmf/CIE1964-10deg-XYZ.cmf"), 360, 830, true);
        sTcs = to1nm(read("ref/CIE-TCS.sp"), 360, 830, true);
        sDaylight = to1nm(read("ref/CIE-1986-daylight-SPD.cmf"), 300, 830, false);
        // 99 smooth reflectances: 50 Gaussian bands (peaks 400..700 nm) and 49 notches (405..695 nm)
        sTm30Samples = new double[99][471];
        for (int i = 0; i < 99; i++) {
            boolean band = i < 50;
            double mu = band ? 400 + i * 300.0 / 49 : 405 + (i - 50) * 290.0 / 48;
            for (int l = 0; l < 471; l++) {
                double g = Math.exp(-0.5 * sq((360 + l - mu) / 40));
                sTm30Samples[i][l] = band ? 0.25 + 0.4 * g : 0.65 - 0.4 * g;
            }
        }
        sCmf2 = to1nm(read("cmf/CIE1931-2deg-XYZ.cmf"), 360, 830, true);
    }

    /** Text tables of colord (CGATS): {start nm, step nm} then one row per data set. */
    private static double[][] read(String name) {
        List<double[]> rows = new ArrayList<>();
        double start = 0, end = 0, bands = 0;
        boolean data = false;
        try (BufferedReader br = new BufferedReader(new FileReader(COLORD + name))) {
            String line;
            while ((line = br.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                if (f[0].equals("SPECTRAL_START_NM")) {
                    start = Double.parseDouble(f[1]);
                } else if (f[0].equals("SPECTRAL_END_NM")) {
                    end = Double.parseDouble(f[1]);
                } else if (f[0].equals("SPECTRAL_BANDS")) {
                    bands = Double.parseDouble(f[1]);
                } else if (f[0].equals("BEGIN_DATA")) {
                    data = true;
                } else if (f[0].equals("END_DATA")) {
                    data = false;
                } else if (data && f[0].length() > 0) {
                    int skip = Character.isLetter(f[0].charAt(0)) ? 1 : 0;
                    double[] row = new double[f.length - skip];
                    for (int i = skip; i < f.length; i++) {
                        row[i - skip] = Double.parseDouble(f[i]);
                    }
                    rows.add(row);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("CIE table missing (Debian package colord-data): " + COLORD + name, e);
        }
        rows.add(0, new double[]{start, (end - start) / (bands - 1)});
        return rows.toArray(new double[0][]);
    }

    /** Rows of a table brought to 1 nm over from..to, by Sprague or linear interpolation. */
    private static double[][] to1nm(double[][] table, int from, int to, boolean sprague) {
        double start = table[0][0], step = table[0][1];
        double[][] out = new double[table.length - 1][to - from + 1];
        for (int r = 1; r < table.length; r++) {
            double[] y = table[r];
            for (int l = from; l <= to; l++) {
                double pos = (l - start) / step;
                int j = (int) Math.floor(pos);
                double t = pos - j;
                double v;
                if (j < 0 || j >= y.length) {
                    v = 0;
                } else if (t == 0 || j + 1 >= y.length) {
                    v = y[j];
                } else if (!sprague || j < 2 || j + 3 >= y.length) {
                    v = y[j] + (y[j + 1] - y[j]) * t;
                } else {
                    double m2 = y[j - 2], m1 = y[j - 1], y0 = y[j], p1 = y[j + 1], p2 = y[j + 2], p3 = y[j + 3];
                    double a1 = (2 * m2 - 16 * m1 + 16 * p1 - 2 * p2) / 24;
                    double a2 = (-m2 + 16 * m1 - 30 * y0 + 16 * p1 - p2) / 24;
                    double a3 = (-9 * m2 + 39 * m1 - 70 * y0 + 66 * p1 - 33 * p2 + 7 * p3) / 24;
                    double a4 = (13 * m2 - 64 * m1 + 126 * y0 - 124 * p1 + 61 * p2 - 12 * p3) / 24;
                    double a5 = (-5 * m2 + 25 * m1 - 50 * y0 + 50 * p1 - 25 * p2 + 5 * p3) / 24;
                    v = y0 + t * (a1 + t * (a2 + t * (a3 + t * (a4 + t * a5))));
                }
                out[r - 1][l - from] = v;
            }
        }
        return out;
    }

    /** Linear interpolation in a 1 nm table that starts at start nm; 0 outside. */
    private static double at(double[] table, double start, double nm) {
        double pos = nm - start;
        int j = (int) Math.floor(pos);
        if (j < 0 || j >= table.length) {
            return 0;
        }
        if (j + 1 >= table.length) {
            return table[j];
        }
        return table[j] + (table[j + 1] - table[j]) * (pos - j);
    }

    private static double sq(double v) {
        return v * v;
    }

    private static double[] mul(double[][] m, double[] v) {
        double[] r = new double[3];
        for (int i = 0; i < 3; i++) {
            r[i] = m[i][0] * v[0] + m[i][1] * v[1] + m[i][2] * v[2];
        }
        return r;
    }

    private static double[][] mul(double[][] a, double[][] b) {
        double[][] r = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
            }
        }
        return r;
    }

    private static double[][] invert(double[][] m) {
        double det = m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1])
                - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
                + m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
        double[][] r = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                int i1 = (j + 1) % 3, i2 = (j + 2) % 3, j1 = (i + 1) % 3, j2 = (i + 2) % 3;
                r[i][j] = (m[i1][j1] * m[i2][j2] - m[i1][j2] * m[i2][j1]) / det;
            }
        }
        return r;
    }
}
