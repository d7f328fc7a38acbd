package cc.calraria.asensetek.SpectrumGenius.migration.mudel;

/**
 * CIE 1976 chromaticity point, the "cie1976Point" object (u, v) of a data point.
 */
public class Cie1976PointBean
{
    private double u;
    private double v;
}
