package cc.calraria.asensetek.SpectrumGenius.migration.mudel;

/**
 * CIE 1931 chromaticity point, the "cie1931Point" object of a data point. Both read 0 when unset.
 */
public class Cie1931PointBean
{
    private double x;
    private double y;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    @Override
    public String toString() {
        return "Cie1931PointBean{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
