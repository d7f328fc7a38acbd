package cc.calraria.asensetek.SpectrumGenius.charts;

/**
 * A mutable point in double precision, used both for data values and for canvas positions.
 */
public class PointF {
    public double x;
    public double y;

    public PointF() {
    }

    public PointF(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void setPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void setPointX(double x) {
        this.x = x;
    }

    public void setPointY(double y) {
        this.y = y;
    }

    public double getPointX() {
        return x;
    }

    public double getPointY() {
        return y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
