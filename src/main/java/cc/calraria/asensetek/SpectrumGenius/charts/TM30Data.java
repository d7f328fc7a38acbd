/*
 * Unpacks one flat array of at least 66 doubles into two lists of 16 points and an Rf and Rg pair,
 * which the getters return.
 */
package cc.calraria.asensetek.SpectrumGenius.charts;

import java.util.ArrayList;

/*
 * The input array holds 16 reference (x, y) pairs, then 16 source (x, y) pairs,
 * followed by Rf and Rg.
 */
public class TM30Data {

    private ArrayList<PointF> ReferencePoint;
    private ArrayList<PointF> SourcePoint;
    private PointF Rfgs;

    public TM30Data(double[] data)
    {
        ReferencePoint = new ArrayList<>();
        SourcePoint = new ArrayList<>();
        Rfgs = new PointF();

        for(int i=0;i<64;i+=2)
        {
            // Even indices 0 to 30 fill the reference list and 32 to 62 fill the source list. For
            // example, i = 32 reads data[32] and data[33] as the first source point.
            if(i<32) {
                PointF ReferenceP = new PointF();
                ReferenceP.setPoint(data[i], data[i + 1]);
                this.ReferencePoint.add(ReferenceP);
            }
            else {
                PointF SourceP = new PointF();
                SourceP.setPoint(data[i], data[i + 1]);
                this.SourcePoint.add(SourceP);
            }
        }
        // Rf is kept as the point's x and Rg as its y.
        this.Rfgs.setPoint(data[64],data[65]);
    }

    /**
     * The getters return the stored lists themselves, so changes a caller makes to them show up
     * here.
     */
    public ArrayList<PointF> getReferencePoint() {
        return ReferencePoint;
    }

    public PointF getRfgs() {
        return Rfgs;
    }

    public ArrayList<PointF> getSourcePoint() {
        return SourcePoint;
    }

    @Override
    public String toString() {
        return "TM30Data{" +
                "ReferencePoint=" + ReferencePoint +
                ", SourcePoint=" + SourcePoint +
                ", Rfgs=" + Rfgs +
                '}';
    }
}
