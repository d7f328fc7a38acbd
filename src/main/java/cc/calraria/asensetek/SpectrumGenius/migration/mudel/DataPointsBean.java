/*
 * Holds one measurement sample. It carries nested beans for two sets of color coordinates and for
 * wavelength peak and dominant values. It also holds scalar photometric and flicker figures,
 * sensor settings, a timestamp, environment readings, and lists of spectrum and radar points. It
 * is made only of getter/setter pairs with no checks. Unset doubles read 0.0, ints 0 and
 * references null, so a zero can't be told apart from a value that was never set. Unlike the other
 * beans, it defines no toString.
 */
package cc.calraria.asensetek.SpectrumGenius.migration.mudel;

import java.util.List;

public class DataPointsBean
{
    private Cie1931PointBean cie1931Point;
    private Cie1976PointBean cie1976Point;
    private WaveLengthInfoBean waveLengthInfo;
    /**
     * This sample value is separate from enviorment_temperature below; both are doubles and
     * default to 0.0.
     */
    private double temperature;
    private double lux;
    private double footCandle;
    private double purity;
    private double cqs;
    private double cri;
    private double spectrumPeak;
    /**
     * integrationTime, rawPeak and subbackground are ints, so fractional values must be converted
     * before their setters are called.
     */
    private int integrationTime;
    private int rawPeak;
    private int subbackground;
    private double re;
    private double duv;
    private double spratio;
    private double ppfd;
    private double tlciQa;
    private double gai;
    /**
     * The sample's own timestamp, independent of the record-level timestamp in ASTxtBean; the two
     * are stored as given, not compared.
     */
    private long timestamp;
    /**
     * Spelled as it stands, and the getter and setter names follow the same spelling, so callers
     * must use it too.
     */
    private double enviorment_temperature;
    private double enviorment_humidity;
    private double flickerPercent;
    private double flickerIndex;
    private double flickerFrequency;
    /**
     * Both point lists stay null until set; callers must handle null as well as empty.
     */
    private List<SpectrumPointsBean> spectrumPoints;
    private List<RadarPointsBean> radarPoints;

    /**
     * Accessors for cri come first although its field is declared later; the order of accessors
     * has no effect.
     */
    public double getCri() {
        return cri;
    }

    public void setCri(double cri) {
        this.cri = cri;
    }

    public Cie1931PointBean getCie1931Point() {
        return cie1931Point;
    }

    public void setCie1931Point(Cie1931PointBean cie1931Point) {
        this.cie1931Point = cie1931Point;
    }

    public Cie1976PointBean getCie1976Point() {
        return cie1976Point;
    }

    public void setCie1976Point(Cie1976PointBean cie1976Point) {
        this.cie1976Point = cie1976Point;
    }

    public WaveLengthInfoBean getWaveLengthInfo() {
        return waveLengthInfo;
    }

    public void setWaveLengthInfo(WaveLengthInfoBean waveLengthInfo) {
        this.waveLengthInfo = waveLengthInfo;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getLux() {
        return lux;
    }

    public void setLux(double lux) {
        this.lux = lux;
    }

    public double getFootCandle() {
        return footCandle;
    }

    public void setFootCandle(double footCandle) {
        this.footCandle = footCandle;
    }

    public double getPurity() {
        return purity;
    }

    public void setPurity(double purity) {
        this.purity = purity;
    }

    public double getCqs() {
        return cqs;
    }

    public void setCqs(double cqs) {
        this.cqs = cqs;
    }

    public double getSpectrumPeak() {
        return spectrumPeak;
    }

    public void setSpectrumPeak(double spectrumPeak) {
        this.spectrumPeak = spectrumPeak;
    }

    public int getIntegrationTime() {
        return integrationTime;
    }

    public void setIntegrationTime(int integrationTime) {
        this.integrationTime = integrationTime;
    }

    public int getRawPeak() {
        return rawPeak;
    }

    public void setRawPeak(int rawPeak) {
        this.rawPeak = rawPeak;
    }

    public int getSubbackground() {
        return subbackground;
    }

    public void setSubbackground(int subbackground) {
        this.subbackground = subbackground;
    }

    public double getRe() {
        return re;
    }

    public void setRe(double re) {
        this.re = re;
    }

    public double getDuv() {
        return duv;
    }

    public void setDuv(double duv) {
        this.duv = duv;
    }

    public double getSpratio() {
        return spratio;
    }

    public void setSpratio(double spratio) {
        this.spratio = spratio;
    }

    public double getPpfd() {
        return ppfd;
    }

    public void setPpfd(double ppfd) {
        this.ppfd = ppfd;
    }

    public double getTlciQa() {
        return tlciQa;
    }

    public void setTlciQa(double tlciQa) {
        this.tlciQa = tlciQa;
    }

    public double getGai() {
        return gai;
    }

    public void setGai(double gai) {
        this.gai = gai;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getEnviorment_temperature() {
        return enviorment_temperature;
    }

    public void setEnviorment_temperature(double enviorment_temperature) {
        this.enviorment_temperature = enviorment_temperature;
    }

    public double getEnviorment_humidity() {
        return enviorment_humidity;
    }

    public void setEnviorment_humidity(double enviorment_humidity) {
        this.enviorment_humidity = enviorment_humidity;
    }

    public double getFlickerPercent() {
        return flickerPercent;
    }

    public void setFlickerPercent(double flickerPercent) {
        this.flickerPercent = flickerPercent;
    }

    public double getFlickerIndex() {
        return flickerIndex;
    }

    public void setFlickerIndex(double flickerIndex) {
        this.flickerIndex = flickerIndex;
    }

    public double getFlickerFrequency() {
        return flickerFrequency;
    }

    public void setFlickerFrequency(double flickerFrequency) {
        this.flickerFrequency = flickerFrequency;
    }

    public List<SpectrumPointsBean> getSpectrumPoints() {
        return spectrumPoints;
    }

    /**
     * Stores the caller's list reference, so the bean and the caller share one list.
     */
    public void setSpectrumPoints(List<SpectrumPointsBean> spectrumPoints) {
        this.spectrumPoints = spectrumPoints;
    }

    public List<RadarPointsBean> getRadarPoints() {
        return radarPoints;
    }

    /**
     * Same shared-reference rule as setSpectrumPoints: changes made through either side show in
     * both.
     */
    public void setRadarPoints(List<RadarPointsBean> radarPoints) {
        this.radarPoints = radarPoints;
    }
}
