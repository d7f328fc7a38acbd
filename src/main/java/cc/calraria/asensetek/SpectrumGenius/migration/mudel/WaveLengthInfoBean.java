/*
 * Pairs an int peak with a double dominant value. A fractional peak must be rounded before
 * setPeak, while dominant keeps its fractions. toString prints both.
 */
package cc.calraria.asensetek.SpectrumGenius.migration.mudel;

public class WaveLengthInfoBean
{
    private int peak;
    private double dominant;

    public int getPeak() {
        return peak;
    }

    public void setPeak(int peak) {
        this.peak = peak;
    }

    public double getDominant() {
        return dominant;
    }

    public void setDominant(double dominant) {
        this.dominant = dominant;
    }

    @Override
    public String toString() {
        return "WaveLengthInfoBean{" +
                "peak=" + peak +
                ", dominant=" + dominant +
                '}';
    }
}
