package cc.calraria.asensetek.SpectrumGenius.migration.mudel;

/**
 * CIE 1976 chromaticity point, the "cie1976Point" object of a data point. Both read 0 when unset.
 */
public class Cie1976PointBean
{
    private double u;
    private double v;

    public double getU() {
        return u;
    }

    public void setU(double u) {
        this.u = u;
    }

    public double getV() {
        return v;
    }

    public void setV(double v) {
        this.v = v;
    }

    @Override
    public String toString() {
        return "Cie1976PointBean{" +
                "u=" + u +
                ", v=" + v +
                '}';
    }
}
