/*
 * Holds one record's descriptive data: product, file name, timestamp, manufacturer, agent, device,
 * conditions, location, notes, selection indices, version strings and battery. It also holds its
 * list of DataPointsBean measurements. Every field is reached only through a getter/setter pair,
 * with no validation, defaults or copying. Unset numbers read as zero, unset booleans as false,
 * and unset strings and the list as null. toString joins all fields into one line for logging.
 */
package cc.calraria.asensetek.SpectrumGenius.migration.mudel;

import java.util.List;

public class ASTxtBean
{
    /**
     * Field names mix underscores and camel case. The labels in toString are hand-written
     * literals, so renaming a field does not change its label there.
     */
    private String product_name;
    private String filename;
    private long timestamp;
    private String manufacturer;
    private String agent;
    private String device_name;
    private double temperature;
    private double humidity;
    private double distance;
    private double lampWarmingTime;
    private boolean withBackgroundLight;
    private String notes;
    /**
     * Latitude and longitude default to 0.0, which is also a real coordinate, so an unset location
     * can't be told apart from one at 0,0 by value alone.
     */
    private double latitude;
    private double longitude;
    private String selectedParams;
    private int activeEllipse;
    private int activeQuad;
    private boolean hasSavedImages;
    private String measurement_type;
    private boolean autotime;
    private String os_version;
    private String sw_version;
    private int battery;
    private String hw_version;
    private String fw_version;
    /**
     * Stays null until set; callers iterating it must handle null as well as an empty list.
     */
    private List<DataPointsBean> data_points;

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public double getTemperature() {
        return temperature;
    }

    /**
     * Takes an int although the field and getter are double. A reading of 21.5 must be rounded or
     * cast before the call, and getTemperature then returns 21.0.
     */
    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public double getHumidity() {
        return humidity;
    }

    /**
     * Same int-to-double widening as setTemperature, so humidity can only be stored as a whole
     * number.
     */
    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Same int-to-double widening as setTemperature; fractional distances are lost before they
     * reach the field.
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    public double getLampWarmingTime() {
        return lampWarmingTime;
    }

    /**
     * Same int-to-double widening as setTemperature, so warming time holds whole values only.
     */
    public void setLampWarmingTime(int lampWarmingTime) {
        this.lampWarmingTime = lampWarmingTime;
    }

    public boolean isWithBackgroundLight() {
        return withBackgroundLight;
    }

    public void setWithBackgroundLight(boolean withBackgroundLight) {
        this.withBackgroundLight = withBackgroundLight;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getSelectedParams() {
        return selectedParams;
    }

    public void setSelectedParams(String selectedParams) {
        this.selectedParams = selectedParams;
    }

    public int getActiveEllipse() {
        return activeEllipse;
    }

    public void setActiveEllipse(int activeEllipse) {
        this.activeEllipse = activeEllipse;
    }

    public int getActiveQuad() {
        return activeQuad;
    }

    public void setActiveQuad(int activeQuad) {
        this.activeQuad = activeQuad;
    }

    public boolean isHasSavedImages() {
        return hasSavedImages;
    }

    public void setHasSavedImages(boolean hasSavedImages) {
        this.hasSavedImages = hasSavedImages;
    }

    public String getMeasurement_type() {
        return measurement_type;
    }

    public void setMeasurement_type(String measurement_type) {
        this.measurement_type = measurement_type;
    }

    public boolean isAutotime() {
        return autotime;
    }

    public void setAutotime(boolean autotime) {
        this.autotime = autotime;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getSw_version() {
        return sw_version;
    }

    public void setSw_version(String sw_version) {
        this.sw_version = sw_version;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public String getHw_version() {
        return hw_version;
    }

    public void setHw_version(String hw_version) {
        this.hw_version = hw_version;
    }

    public String getFw_version() {
        return fw_version;
    }

    public void setFw_version(String fw_version) {
        this.fw_version = fw_version;
    }

    public List<DataPointsBean> getData_points() {
        return data_points;
    }

    /**
     * Stores the caller's list reference, so later changes made through either side show in both.
     */
    public void setData_points(List<DataPointsBean> data_points) {
        this.data_points = data_points;
    }

    /**
     * Null strings print as 'null' inside quotes. Latitude and longitude are quoted like strings
     * although they are doubles, giving latitude='25.0'. data_points prints through the list's
     * toString; DataPointsBean defines none, so each element shows only its class name and hash.
     */
    @Override
    public String toString() {
        return "ASTxtBean{" +
                "product_name='" + product_name + '\'' +
                ", filename='" + filename + '\'' +
                ", timestamp=" + timestamp +
                ", manufacturer='" + manufacturer + '\'' +
                ", agent='" + agent + '\'' +
                ", device_name='" + device_name + '\'' +
                ", temperature=" + temperature +
                ", humidity=" + humidity +
                ", distance=" + distance +
                ", lampWarmingTime=" + lampWarmingTime +
                ", withBackgroundLight=" + withBackgroundLight +
                ", notes='" + notes + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", selectedParams='" + selectedParams + '\'' +
                ", activeEllipse=" + activeEllipse +
                ", activeQuad=" + activeQuad +
                ", hasSavedImages=" + hasSavedImages +
                ", measurement_type='" + measurement_type + '\'' +
                ", autotime=" + autotime +
                ", os_version='" + os_version + '\'' +
                ", sw_version='" + sw_version + '\'' +
                ", battery=" + battery +
                ", hw_version='" + hw_version + '\'' +
                ", fw_version='" + fw_version + '\'' +
                ", data_points=" + data_points +
                '}';
    }
}
