/*
 * Central static holder for the app's shared state and its catalogue of measurement parameters.
 * The shared state is a SharedPreferences handle, the SQLite and DAO session objects, and a meter
 * manager. Fixed key lists pick which parameters each screen, summary, email and settings page
 * shows. String-switch helpers turn a key into a localized label, a formatted value, a chart Y
 * range or a decimal count. The upgrade methods run once per schema or version change and rewrite
 * stored filters, parameters and trials through daoSession. Both pref and daoSession must be
 * assigned before any method that reads them is called.
 */
package cc.calraria.asensetek.SpectrumGenius;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Every member is static, so all callers in the process share one copy of the preferences,
 * database handles and key tables.
 */
public class S {

    /**
     * Read by getIsEnableAST and increaseEmailTimes; it must be assigned before either is called,
     * or they throw a NullPointerException.
     */
    static SharedPreferences pref;

    static boolean hasDarkCalibrationData;

    static SQLiteDatabase db;
    static DaoMaster daoMaster;
    /**
     * The DAO session that every upgrade method queries and writes through; it has to be open
     * before upgradeTable or upgradeFileStructure runs.
     */
    static DaoSession daoSession;

    static SpectrumMeterManager meterManager;

    static final int AST_IMPORT_LIMIT_COUNT = 5;
    /**
     * Threshold for increaseEmailTimes: the third counted email turns on PREF_ENABLE_AST_FUNCTION.
     */
    static final int AST_EMAIL_LIMIT_COUNT = 3;

    /**
     * One row per parameter, with columns key, label string id, range-format string id, min, max,
     * step and printf format. The numbers are Float literals, so they are boxed Float and can be
     * cast back with (float); a row written with an int literal would throw ClassCastException at
     * that cast. upgradeFilterTable reads rows by index (15 for PPFD, 16 and 17 for TLCIQa and
     * GAI), so inserting or reordering rows changes which parameter those upgrades add.
     */
    public final static Object[][] ParameterConfigs = {
       // KEY      NAME             RANGE_FORMAT  MIN              MAX                  STEP          FORMAT
        {"CCT",        R.string.label_cct,        R.string.fmt_range_cct,        0F,              10000F,       100F,    "%.0f"},
        {"CRI",        R.string.label_cri,        R.string.fmt_range_cri,        0F,              100F,         1F,      "%.0f"},
        {"Re",         R.string.label_re,         R.string.fmt_range_re,         0F,              100F,         1F,      "%.0f"},
        {"CQS",        R.string.label_cqs,        R.string.fmt_range_cqs,        0F,              100F,         1F,      "%.0f"},
        {"Illuminance",    R.string.label_illuminance,    R.string.fmt_range_illuminance,    0F,              100000F,      5F,      "%.0f"},
        {"Foot Candle",    R.string.label_footCandle,     R.string.fmt_range_footCandle,     10F,             50000F,       1F,      "%.1f"},
        {"CIE1931x",   R.string.label_cie1931x,   R.string.fmt_range_cie1931x,   0F,              1F,           0.0001F, "%.4f"},
        {"CIE1931y",   R.string.label_cie1931y,   R.string.fmt_range_cie1931y,   0F,              1F,           0.0001F, "%.4f"},
        {"CIE1976u",   R.string.label_cie1976u,   R.string.fmt_range_cie1976u,   0F,              1F,           0.0001F, "%.4f"},
        {"CIE1976v",   R.string.label_cie1976v,   R.string.fmt_range_cie1976v,   0F,              1F,           0.0001F, "%.4f"},
        {"\u03bbp",        R.string.label_peak,       R.string.fmt_range_peak,       380F,            780F,         1F,      "%.0f"},
        {"\u03bbD",        R.string.label_dominant,   R.string.fmt_range_dominant,   380F,            780F,         1F,      "%.0f"},
        {"Purity",     R.string.label_purity,     R.string.fmt_range_purity,     0F,              100F,         1F,      "%.0f"},
        {"Duv",        R.string.label_duv,        R.string.fmt_range_duv,        -1F,             1F,           0.0001F, "%.4f"},
        {"SPratio",    R.string.label_spratio,    R.string.fmt_range_spratio,    0F,              100F,         1F,      "%.1f"},
        {"PPFD",       R.string.label_ppfd,       R.string.fmt_range_ppfd,       0F,              10000F,       1F,      "%.2f"},
        {"TLCIQa",     R.string.label_tlciqa,     R.string.fmt_range_tlciqa,     0F,              100F,         1F,      "%.1f"},
        {"GAI",        R.string.label_gai,        R.string.fmt_range_gai,        0F,              200F,         1F,      "%.1f"},
        {"flickerFrequency", R.string.label_flicker_frequency,R.string.fmt_range_frequency, 0F,    200F,         1F,      "%.0f"},
        {"flickerIndex",     R.string.label_flicker_index, R.string.fmt_range_index,     0F,    1F,           0.001F,  "%.2f"},
        {"flickerPercent",   R.string.label_flicker_percent,R.string.fmt_range_percent,  0F,    100F,         1F,      "%.0f"}
    };

    /**
     * Keys for comparison summaries, where TM-30-15 appears once as the combined "TM-30-15 Rf/Rg"
     * key. formattedValueForKey has no branch for that combined key and returns its placeholder
     * for it, so it can only be labelled, not formatted.
     */
    private static final String[] SummaryComparisonParameters = {
            "CCT",
            "Duv",
            "CRI",
            "Re",
            "CQS",
            "GAI",
            "TM-30-15 Rf/Rg",
            "Illuminance",
            "Foot Candle",
            "PPFD",
            "\u03bbp",
            "\u03bbD",
            "Purity",
            "SPratio",
            "TLCIQa",
            "flickerPercent",
            "flickerIndex",
            "flickerFrequency"
    };

    /**
     * Reduced comparison list that leaves out Duv, Re, Rf/Rg, PPFD, λD, Purity and SPratio from
     * SummaryComparisonParameters. It keeps the same relative order.
     */
    private static final String[] EssenceSummaryComparisonParameters = {
            "CCT",
            "CRI",
            "CQS",
            "GAI",
            "Illuminance",
            "Foot Candle",
            "\u03bbp",
            "TLCIQa",
            "flickerPercent",
            "flickerIndex",
            "flickerFrequency"
    };

    /**
     * Single-result summary keys; unlike the comparison list, TM-30-15 is split into separate Rf
     * and Rg keys, each of which has its own format, label and range.
     */
    private static final String[] SummaryParameters = {
            "CCT",
            "Duv",
            "CRI",
            "Re",
            "CQS",
            "TLCIQa",
            "GAI",
            "TM-30-15 Rf",
            "TM-30-15 Rg",
            "Illuminance",
            "Foot Candle",
            "PPFD",
            "\u03bbp",
            "\u03bbD",
            "Purity",
            "SPratio",
            "flickerPercent",
            "flickerIndex",
            "flickerFrequency"
    };

    /**
     * Reduced single-summary list; it drops Duv, Re, the TM-30-15 keys, PPFD, λD, Purity and
     * SPratio from SummaryParameters.
     */
    private static final String[] EssenceSummaryParameters = {
            "CCT",
            "CRI",
            "CQS",
            "TLCIQa",
            "GAI",
            "Illuminance",
            "Foot Candle",
            "\u03bbp",
            "flickerPercent",
            "flickerIndex",
            "flickerFrequency"
    };

    /**
     * Email export keys; they follow the row order of ParameterConfigs and add the TM-30-15 Rf and
     * Rg keys before the three flicker keys.
     */
    private static final String[] EmailParameters = {
            "CCT",
            "CRI",
            "Re",
            "CQS",
            "Illuminance",
            "Foot Candle",
            "CIE1931x",
            "CIE1931y",
            "CIE1976u",
            "CIE1976v",
            "\u03bbp",
            "\u03bbD",
            "Purity",
            "Duv",
            "SPratio",
            "PPFD",
            "TLCIQa",
            "GAI",
            "TM-30-15 Rf",
            "TM-30-15 Rg",
            "flickerPercent",
            "flickerIndex",
            "flickerFrequency"
    };

    /**
     * Reduced email list without Re, λD, Purity, Duv, SPratio, PPFD or the TM-30-15 keys.
     */
    private static final String[] EssenceEmailParameters = {
            "CCT",
            "CRI",
            "CQS",
            "Illuminance",
            "Foot Candle",
            "CIE1931x",
            "CIE1931y",
            "CIE1976u",
            "CIE1976v",
            "\u03bbp",
            "TLCIQa",
            "GAI",
            "flickerPercent",
            "flickerIndex",
            "flickerFrequency"
    };

    /**
     * Single-measurement choices without the flicker keys. It mixes numeric keys with chart keys
     * such as "Spectrum", "R1~R15", "CIE1931" and "TM-30-15 Graphics", which have labels in
     * localizedNameForParam but no value format or Y range.
     */
    private static final String[] ChooseParameters = {
            "CCT",
            "Duv",
            "Spectrum",
            "R1~R15",
            "IEC-SDCM",
            "C78.377-2008",
            "CIE1931",
            "CIE1976",
            "CRI",
            "Re",
            "CQS",
            "TLCIQa",
            "GAI",
            "TM-30-15 Rf/Rg",
            "TM-30-15 Graphics",
            "Illuminance",
            "Foot Candle",
            "PPFD",
            "\u03bbp",
            "\u03bbD",
            "Purity",
            "SPratio"
    };

    /**
     * Identical to ChooseParameters with flickerPercent, flickerIndex and flickerFrequency
     * appended; getChooseParameters returns it for mode "single" when proVersion is true.
     */
    private static final String[] ChooseParametersPro = {
            "CCT",
            "Duv",
            "Spectrum",
            "R1~R15",
            "IEC-SDCM",
            "C78.377-2008",
            "CIE1931",
            "CIE1976",
            "CRI",
            "Re",
            "CQS",
            "TLCIQa",
            "GAI",
            "TM-30-15 Rf/Rg",
            "TM-30-15 Graphics",
            "Illuminance",
            "Foot Candle",
            "PPFD",
            "\u03bbp",
            "\u03bbD",
            "Purity",
            "SPratio",
            "flickerPercent",
            "flickerIndex",
            "flickerFrequency"
    };

    /**
     * Multiple-result choices; compared with ChooseParameters it omits "Spectrum" and "R1~R15" and
     * keeps the rest in the same order.
     */
    public final static String[] MultipleResultChooseParameters = {
            "CCT",
            "Duv",
            "IEC-SDCM",
            "C78.377-2008",
            "CIE1931",
            "CIE1976",
            "CRI",
            "Re",
            "CQS",
            "TLCIQa",
            "GAI",
            "TM-30-15 Rf/Rg",
            "TM-30-15 Graphics",
            "Illuminance",
            "Foot Candle",
            "PPFD",
            "\u03bbp",
            "\u03bbD",
            "Purity",
            "SPratio"
    };

    /**
     * Pro form of MultipleResultChooseParameters, with the three flicker keys added at the end.
     */
    public final static String[] MultipleResultChooseParametersPro = {
            "CCT",
            "Duv",
            "IEC-SDCM",
            "C78.377-2008",
            "CIE1931",
            "CIE1976",
            "CRI",
            "Re",
            "CQS",
            "TLCIQa",
            "GAI",
            "TM-30-15 Rf/Rg",
            "TM-30-15 Graphics",
            "Illuminance",
            "Foot Candle",
            "PPFD",
            "\u03bbp",
            "\u03bbD",
            "Purity",
            "SPratio",
            "flickerPercent",
            "flickerIndex",
            "flickerFrequency"
    };

    /**
     * Continuous-result choices; this list also drops IEC-SDCM, C78.377-2008 and TM-30-15 Graphics
     * from the multiple-result list.
     */
    private static final String[] ContinuousResultChooseParameters = {
            "CCT",
            "Duv",
            "CIE1931",
            "CIE1976",
            "CRI",
            "Re",
            "CQS",
            "TLCIQa",
            "GAI",
            "TM-30-15 Rf/Rg",
            "Illuminance",
            "Foot Candle",
            "PPFD",
            "\u03bbp",
            "\u03bbD",
            "Purity",
            "SPratio"
    };

    /**
     * Pro form of ContinuousResultChooseParameters, with the three flicker keys added at the end;
     * returned for any mode other than "single" or "multiple" when proVersion is true.
     */
    private static final String[] ContinuousResultChooseParametersPro = {
            "CCT",
            "Duv",
            "CIE1931",
            "CIE1976",
            "CRI",
            "Re",
            "CQS",
            "TLCIQa",
            "GAI",
            "TM-30-15 Rf/Rg",
            "Illuminance",
            "Foot Candle",
            "PPFD",
            "\u03bbp",
            "\u03bbD",
            "Purity",
            "SPratio",
            "flickerPercent",
            "flickerIndex",
            "flickerFrequency"
    };

    /**
     * Reduced single-measurement choices in a different order from ChooseParameters, with chart
     * keys placed after the coordinates.
     */
    private static final String[] EssenceSingleMeasurementChooseParameters = {
            "CCT",
            "CRI",
            "R1~R15",
            "CQS",
            "Illuminance",
            "Foot Candle",
            "CIE1931",
            "CIE1976",
            "Spectrum",
            "C78.377-2008",
            "IEC-SDCM",
            "\u03bbp",
            "TLCIQa",
            "GAI"
    };

    /**
     * Reduced multiple-measurement choices; it holds only numeric and coordinate keys and no chart
     * keys except CIE1931 and CIE1976.
     */
    private static final String[] EssenceMultipleMeasurementChooseParameters = {
            "CCT",
            "CRI",
            "CQS",
            "Illuminance",
            "Foot Candle",
            "CIE1931",
            "CIE1976",
            "\u03bbp",
            "TLCIQa",
            "GAI"
    };

    /**
     * Settings menu entries, in display order.
     */
    private static final String[] SettingParameter = {
            "Bluetooth Pairing",
            "Integration Time",
            "PC Setting",
            "Data Filter",
            "User Setting",
            "Capture Images",
            "GPS Setting",
            "Unit",
            "Clean Device Cache"
    };

    /**
     * Settings entries for the pro build; "Temperature & Humidity" and "Precision Mode" are
     * inserted before "Unit", and the other entries keep their order.
     */
    private static final String[] SettingParameterPro = {
            "Bluetooth Pairing",
            "Integration Time",
            "PC Setting",
            "Data Filter",
            "User Setting",
            "Capture Images",
            "GPS Setting",
            "Temperature & Humidity",
            "Precision Mode",
            "Unit",
            "Clean Device Cache"
    };

    /**
     * These getters return the shared array itself, so an element a caller writes changes the list
     * for every later caller.
     */
    public final static String [] getEmailParameters() {
        return EmailParameters;
    }

    public final static String [] getSummaryParameters() {
        return SummaryParameters;
    }

    public final static String [] getSummaryComparisonParameters() {
        return SummaryComparisonParameters;
    }

    /**
     * Picks the key list by mode and build: "single" gives the single-measurement list, "multiple"
     * gives the multiple-result list, and every other string falls through to the continuous list.
     * For example, mode "continuous" with proVersion false gives ContinuousResultChooseParameters.
     */
    public final static String[] getChooseParameters(String mode, boolean proVersion) {
        // A null mode throws a NullPointerException here, because equals is called on mode.
        if (mode.equals("single")) {
            if (proVersion) {
                return ChooseParametersPro;
            } else {
                return ChooseParameters;
            }
        } else if (mode.equals("multiple")) {
            if (proVersion) {
                return MultipleResultChooseParametersPro;
            } else {
                return MultipleResultChooseParameters;
            }
        } else {
            // Reached for any unrecognized mode as well as for continuous mode, so a misspelled
            // mode gets the continuous lists rather than an error.
            if (proVersion) {
                return ContinuousResultChooseParametersPro;
            } else {
                return ContinuousResultChooseParameters;
            }
        }
    }

    /**
     * Pro builds get two extra settings entries. The array returned is the shared static one, not
     * a copy.
     */
    public final static String[] getSettingParameters(boolean proVersion) {
        if (proVersion) {
            return SettingParameterPro;
        } else {
            return SettingParameter;
        }
    }

    /**
     * Formats one numeric value through the localized format string for its key. It covers the
     * keys that carry numbers, including the separate TM-30-15 Rf and Rg keys, but not the chart
     * keys.
     */
    public static String formattedValueForKey(Context context, String key, float value) {
        // The four chromaticity coordinate keys share a single format string. A key not matched by
        // any branch leaves fmt null.
        String fmt = (key.equals("CCT")) ? context.getString(R.string.fmt_value_cct)
                : (key.equals("CRI")) ? context.getString(R.string.fmt_value_cri)
                : (key.equals("Re")) ? context.getString(R.string.fmt_value_re)
                : (key.equals("CQS")) ? context.getString(R.string.fmt_value_cqs)
                : (key.equals("Illuminance")) ? context.getString(R.string.fmt_value_illuminance)
                : (key.equals("Foot Candle")) ? context.getString(R.string.fmt_value_footCandle)
                : (key.equals("\u03bbp")) ? context.getString(R.string.fmt_value_peak)
                : (key.equals("\u03bbD")) ? context.getString(R.string.fmt_value_dominant)
                : (key.equals("Purity")) ? context.getString(R.string.fmt_value_purity)
                : (key.equals("Duv")) ? context.getString(R.string.fmt_value_duv)
                : (key.equals("SPratio")) ? context.getString(R.string.fmt_value_spratio)
                : (key.equals("PPFD")) ? context.getString(R.string.fmt_value_ppfd)
                : (key.equals("TLCIQa")) ? context.getString(R.string.fmt_value_tlciqa)
                : (key.equals("GAI")) ? context.getString(R.string.fmt_value_gai)
                : (key.equals("CIE1931x") || key.equals("CIE1931y") || key.equals("CIE1976u") || key.equals("CIE1976v")) ? context.getString(R.string.fmt_value_coord)
                : (key.equals("TM-30-15 Rf")) ? context.getString(R.string.fmt_value_tm3015rf)
                : (key.equals("TM-30-15 Rg")) ? context.getString(R.string.fmt_value_tm3015rg)
                : (key.equals("flickerFrequency")) ? context.getString(R.string.fmt_value_frequency)
                : (key.equals("flickerIndex")) ? context.getString(R.string.fmt_value_index)
                : (key.equals("flickerPercent")) ? context.getString(R.string.fmt_value_percent)
                : null;
        // An unknown key yields the literal placeholder rather than an exception. For a known key,
        // String.format uses the JVM default locale, so the decimal separator follows the device
        // locale.
        return (fmt == null) ? "formattedValueForKey??" : String.format(fmt, value);
    }

    /**
     * Maps a key to its localized label; unlike formattedValueForKey it also covers chart keys
     * such as "Spectrum", "R1~R15", "IEC-SDCM" and the combined "TM-30-15 Rf/Rg".
     */
    static String localizedNameForParam(Context context, String key) {
        // Matching is exact and case-sensitive, so keys in the older lowercase form (such as
        // "cct") fall to 0.
        int id =
                  (key.equals("CCT")) ? R.string.label_cct
                : (key.equals("CRI")) ? R.string.label_cri
                : (key.equals("Re")) ? R.string.label_re
                : (key.equals("CQS")) ? R.string.label_cqs
                : (key.equals("Illuminance")) ? R.string.label_illuminance
                : (key.equals("Foot Candle")) ? R.string.label_footCandle
                : (key.equals("\u03bbp")) ? R.string.label_peak
                : (key.equals("\u03bbD")) ? R.string.label_dominant
                : (key.equals("Purity")) ? R.string.label_purity
                : (key.equals("Duv")) ? R.string.label_duv
                : (key.equals("SPratio")) ? R.string.label_spratio
                : (key.equals("PPFD")) ? R.string.label_ppfd
                : (key.equals("CIE1931x")) ? R.string.label_cie1931x
                : (key.equals("CIE1931y")) ? R.string.label_cie1931y
                : (key.equals("CIE1976u")) ? R.string.label_cie1976u
                : (key.equals("CIE1976v")) ? R.string.label_cie1976v
                : (key.equals("CIE1931")) ? R.string.label_cie1931
                : (key.equals("CIE1976")) ? R.string.label_cie1976
                : (key.equals("C78.377-2008")) ? R.string.label_c78377
                : (key.equals("R1~R15")) ? R.string.label_r1_to_r15
                : (key.equals("Spectrum")) ? R.string.label_spectrum
                : (key.equals("IEC-SDCM")) ? R.string.label_sdcm
                : (key.equals("TLCIQa")) ? R.string.label_tlciqa
                : (key.equals("GAI")) ? R.string.label_gai
                : (key.equals("TM-30-15 Rf/Rg")) ? R.string.label_tm3015r
                : (key.equals("TM-30-15 Rf")) ? R.string.label_tm3015rf
                : (key.equals("TM-30-15 Rg")) ? R.string.label_tm3015rg
                : (key.equals("TM-30-15 Graphics")) ? R.string.label_tm3015graphics
                : (key.equals("flickerFrequency")) ? R.string.label_flicker_frequency
                : (key.equals("flickerIndex")) ? R.string.label_flicker_index
                : (key.equals("flickerPercent") || key.equals("flickerPercent")) ? R.string.label_flicker_percent
                : 0;
        // Generated Android resource ids are nonzero, so 0 only marks an unmatched key, and a
        // placeholder is returned instead of calling getString.
        return (id == 0) ? "localizedNameForParam??" : context.getString(id);
    }

    /**
     * Get max range Y for parameter.
     *
     * @param keyName keyname of parameter.
     * @param data measurements (not used).
     * @return max range value
     */
    static double maxRangeYForParam(String keyName, ArrayList<Measurement> data) {
        // Unlisted keys and Illuminance both return 0. Most maxima match the MAX column of
        // ParameterConfigs, but Foot Candle returns 5000 where the table has 50000, and Duv
        // returns 0.5 where it has 1.
        return (keyName.equals("CCT")) ? 10000
          : (keyName.equals("CRI")) ? 100
          : (keyName.equals("Re")) ? 100
          : (keyName.equals("CQS")) ? 100
          : (keyName.equals("\u03bbp")) ? 780
          : (keyName.equals("\u03bbD")) ? 780
          : (keyName.equals("Illuminance")) ? 0
          : (keyName.equals("Foot Candle")) ? 5000
          : (keyName.equals("Purity")) ? 100
          : (keyName.equals("CIE1931x")) ? 1
          : (keyName.equals("CIE1931y")) ? 1
          : (keyName.equals("CIE1976u")) ? 1
          : (keyName.equals("CIE1976v")) ? 1
          : (keyName.equals("Duv")) ? 0.5
          : (keyName.equals("SPratio")) ? 100
          : (keyName.equals("PPFD")) ? 10000
          : (keyName.equals("TLCIQa")) ? 100
          : (keyName.equals("GAI")) ? 200
          : (keyName.equals("flickerPercent")) ? 100
          : (keyName.equals("flickerIndex")) ? 1
          : (keyName.equals("flickerFrequency")) ? 200
          : 0;
    }

    /**
     * Get min range Y for parameter.
     *
     * @param keyName keyname of parameter.
     * @param data measurements (not used).
     * @return min range value
     */
    static double minRangeYForParam(String keyName, ArrayList<Measurement> data) {
        // Only λp, λD, Foot Candle, Duv and CCT have nonzero minima here; every other key gives 0.
        // For example, CCT spans 1000 to 10000 in this overload.
        return (keyName.equals("\u03bbp")) ? 380
            : (keyName.equals("\u03bbD")) ? 380
            : (keyName.equals("Foot Candle")) ? 10
            : (keyName.equals("Duv")) ? -0.5
            : (keyName.equals("CCT")) ? 1000
            : 0;
    }

    /**
     * Overload without the data argument, with its own values. CCT, Illuminance, Foot Candle,
     * SPratio and PPFD return 0; the chromaticity maxima are 0.9 and 0.7 instead of 1; TM-30-15 Rf
     * and Rg have entries here that the two-argument form lacks.
     */
    static double maxRangeYForParam(String keyName) {
        return (keyName.equals("CCT")) ? 0
            : (keyName.equals("CRI")) ? 100
            : (keyName.equals("Re")) ? 100
            : (keyName.equals("CQS")) ? 100
            : (keyName.equals("\u03bbp")) ? 780
            : (keyName.equals("\u03bbD")) ? 780
            : (keyName.equals("Illuminance")) ? 0
            : (keyName.equals("Foot Candle")) ? 0
            : (keyName.equals("Purity")) ? 100
            : (keyName.equals("CIE1931x")) ? 0.9
            : (keyName.equals("CIE1931y")) ? 0.9
            : (keyName.equals("CIE1976u")) ? 0.7
            : (keyName.equals("CIE1976v")) ? 0.7
            : (keyName.equals("Duv")) ? 0.5
            : (keyName.equals("SPratio")) ? 0
            : (keyName.equals("PPFD")) ? 0
            : (keyName.equals("TLCIQa")) ? 100
            : (keyName.equals("GAI")) ? 200
            : (keyName.equals("TM-30-15 Rf")) ? 100
            : (keyName.equals("TM-30-15 Rg")) ? 140
            : (keyName.equals("flickerPercent")) ? 100
            : (keyName.equals("flickerIndex")) ? 1
            : (keyName.equals("flickerFrequency")) ? 200
            : 0;
    }

    /**
     * Here CCT and Foot Candle both return 0, unlike the two-argument form (1000 and 10). TM-30-15
     * Rf and Rg get 50 and 60, so together with the max overload they span 50–100 and 60–140.
     */
    static double minRangeYForParam(String keyName) {
        return (keyName.equals("\u03bbp")) ? 380
            : (keyName.equals("\u03bbD")) ? 380
            : (keyName.equals("Foot Candle")) ? 0
            : (keyName.equals("Duv")) ? -0.5
            : (keyName.equals("TM-30-15 Rf")) ? 50
            : (keyName.equals("TM-30-15 Rg")) ? 60
            : 0;
    }

    /**
     * Get No. of decimals of parameter.
     *
     * @param keyName keyname of parameter.
     * @return No. of decimals
     */
    static int decimalsForParam(String keyName) {
        // The counts equal the digits after the point in the FORMAT column of ParameterConfigs,
        // for example 4 for "%.4f" on the CIE coordinates and 2 for "%.2f" on flickerIndex. The
        // two need to change together.
        return (keyName.equals("CIE1931x")) ? 4
            : (keyName.equals("CIE1931y")) ? 4
            : (keyName.equals("CIE1976u")) ? 4
            : (keyName.equals("CIE1976v")) ? 4
            : (keyName.equals("Duv")) ? 4
            : (keyName.equals("SPratio")) ? 1
            : (keyName.equals("PPFD")) ? 2
            : (keyName.equals("TLCIQa")) ? 1
            : (keyName.equals("GAI")) ? 1
            : (keyName.equals("flickerIndex")) ? 2
            : (keyName.equals("Foot Candle")) ? 1
            : 0;
    }

    /**
     * Reads the flag that increaseEmailTimes sets once the email limit is reached; it returns
     * false when the flag was never written.
     */
    public static boolean getIsEnableAST() {
        return pref.getBoolean("PREF_ENABLE_AST_FUNCTION", false);
    }

    /**
     * Counts email sends until AST_EMAIL_LIMIT_COUNT is reached, and returns true only on the call
     * that turns on the feature. With a limit of 3, the first two calls store counts 1 and 2 and
     * return false; the third stores 3, sets the flag and returns true.
     */
    public static boolean increaseEmailTimes() {
        // Once the flag is on, the counter is no longer touched and every call returns false.
        if (pref.getBoolean("PREF_ENABLE_AST_FUNCTION", false)) return false;

        int value = pref.getInt("PREF_EMAIL_TIMES", 0);
        value++;
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("PREF_EMAIL_TIMES", value);
        // Uses >= rather than ==, so a stored count already at or above the limit still enables
        // the flag on the next call.
        boolean canEmail = value>=AST_EMAIL_LIMIT_COUNT;
        if (canEmail)
            editor.putBoolean("PREF_ENABLE_AST_FUNCTION", true);
        // commit writes synchronously, so the new count and flag are on disk before the result is
        // returned.
        editor.commit();
        return canEmail;
    }

    /**
     * Runs only when an upgrade crosses version 10003 (old below it, new at or above it);
     * Trial.upgradeFileStructure is called for every stored trial.
     */
    public static void upgradeFileStructure(int oldVer, int newVer) {
        if (oldVer<10003 && newVer>=10003) {
            // 移動trial的檔案
            for (Trial trial : daoSession.getTrialDao().queryBuilder().list()) {
                trial.upgradeFileStructure();
            }
        }
    }

    /**
     * Runs the three table upgrades in a fixed order: filters, then parameter names, then trial
     * selections. Each one decides from the version pair whether it applies.
     */
    public static void upgradeTable(int oldVer, int newVer) {
        // Rows inserted here already take their keys from ParameterConfigs, so the renaming step
        // after it leaves them unchanged.
        upgradeFilterTable(oldVer, newVer);
        upgradeParameterTable(oldVer, newVer);
        upgradeTrialTable(oldVer, newVer);
    }

    /**
     * Adds Parameter rows to every existing filter for parameters introduced in later versions;
     * the version tests are exact, so other upgrade paths add nothing.
     */
    private static void upgradeFilterTable(int oldVer, int newVer) {
        // Applies only to the exact pair 0 to 29, and adds row 15 (PPFD) once per filter.
        if (oldVer==0 && newVer==29) {
            for (Filter filter : daoSession.getFilterDao().queryBuilder().list()) {
                // 新版加入PPFD，因此只給PPFD
                for (int i=15; i<16; ++i) {
                    // Each new parameter is taken from ParameterConfigs by index, so the result
                    // depends on the row order there.
                    Object [] config = ParameterConfigs[i];
                    // Passes null first, then true, then the table's MAX (column 4) before its MIN
                    // (column 3), then the key and the owning filter id.
                    Parameter parameter = new Parameter(null, true,
                            (float)config[4], (float)config[3], (String)config[0], filter.getId());
                    daoSession.getParameterDao().insert(parameter);
                }
            }
        } else if (oldVer==10004 && newVer<10007) {
            // 加入TLCIQa與GAI
            for (Filter filter : daoSession.getFilterDao().queryBuilder().list()) {
                // For upgrades from exactly 10004 to below 10007, rows 16 and 17 (TLCIQa and GAI)
                // are added to each filter.
                for (int i=16; i<18; ++i) {
                    Object [] config = ParameterConfigs[i];
                    Parameter parameter = new Parameter(null, true,
                            (float)config[4], (float)config[3], (String)config[0], filter.getId());
                    daoSession.getParameterDao().insert(parameter);
                }
            }
        }
    }

    /**
     * Renames stored parameters from the lowercase names used before 10003 to the current keys
     * used by ParameterConfigs and the lookup helpers.
     */
    private static void upgradeParameterTable(int oldVer, int newVer) {
        if (oldVer<10003 && newVer>=10003) {
            ParameterDao parameterDao = daoSession.getParameterDao();
            for (Parameter parameter : parameterDao.queryBuilder().list()) {
                // Only exact matches are renamed, for example "lux" becomes "Illuminance" and
                // "peak" becomes "λp"; any other name is left as it is.
                if (parameter.getName().equals("cct")) {
                    parameter.setName("CCT");
                } else if (parameter.getName().equals("cri")) {
                    parameter.setName("CRI");
                } else if (parameter.getName().equals("re")) {
                    parameter.setName("Re");
                } else if (parameter.getName().equals("cqs")) {
                    parameter.setName("CQS");
                } else if (parameter.getName().equals("lux")) {
                    parameter.setName("Illuminance");
                } else if (parameter.getName().equals("footCandle")) {
                    parameter.setName("Foot Candle");
                } else if (parameter.getName().equals("peak")) {
                    parameter.setName("\u03bbp");
                } else if (parameter.getName().equals("dominant")) {
                    parameter.setName("\u03bbD");
                } else if (parameter.getName().equals("purity")) {
                    parameter.setName("Purity");
                } else if (parameter.getName().equals("duv")) {
                    parameter.setName("Duv");
                } else if (parameter.getName().equals("spratio")) {
                    parameter.setName("SPratio");
                } else if (parameter.getName().equals("ppfd")) {
                    parameter.setName("PPFD");
                } else if (parameter.getName().equals("tlciqa")) {
                    parameter.setName("TLCIQa");
                } else if (parameter.getName().equals("gai")) {
                    parameter.setName("GAI");
                }
                // Every row is written back, including rows whose name did not change.
                parameterDao.update(parameter);
            }
        }
    }

    /**
     * Rewrites each trial's stored selection string from the old lowercase names to the current
     * keys when an upgrade crosses version 10003.
     */
    private static void upgradeTrialTable(int oldVer, int newVer) {
        if (oldVer<10003 && newVer>=10003) {
            TrialDao trialDao = daoSession.getTrialDao();
            for (Trial trial : trialDao.queryBuilder().list()) {
                // replace works on substrings of the whole stored string, one pattern after
                // another. Any new pattern in this chain must not occur inside another stored name
                // or inside an output of an earlier step, or it would rewrite that text too.
                trial.setSelectedParams(trial.getSelectedParams()
                        .replace("cct", "CCT")
                        .replace("cri", "CRI")
                        .replace("radarPoints", "R1~R15")
                        .replace("re", "Re")
                        .replace("cqs", "CQS")
                        .replace("lux", "Illuminance")
                        .replace("footCandle", "Foot Candle")
                        .replace("cie1931", "CIE1931")
                        .replace("cie1976", "CIE1976")
                        .replace("spectrum", "Spectrum")
                        .replace("c78377", "C78.377-2008")
                        .replace("sdcm", "IEC-SDCM")
                        .replace("peak", "\u03bbp")
                        .replace("dominant", "\u03bbD")
                        .replace("purity", "Purity")
                        .replace("duv", "Duv")
                        .replace("spratio", "SPratio")
                        .replace("ppfd", "PPFD")
                        .replace("tlciqa", "TLCIQa")
                        .replace("gai", "GAI")
                );
                // Each trial is written back after rewriting, whether or not its string changed.
                trialDao.update(trial);
            }
        }
    }
}
