package cc.calraria.asensetek.SpectrumGenius.migration.mudel;

/**
 * CIE 1931 chromaticity point, the "cie1931Point" object (x, y) of a data point.
 */
public class Cie1931PointBean
{
    private double x;
    private double y;
}
