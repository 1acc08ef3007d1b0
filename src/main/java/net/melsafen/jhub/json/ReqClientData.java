/*
 * Carries a device description for a payment request as getter and setter pairs without checks, so
 * any field left unset stays null. Identifiers and display details are strings, the three
 * capability masks and the GPU mask are longs, and the API level is an Integer.
 */
package net.melsafen.jhub.json;

/**
 * Device details sent with a payment request. Every field is a boxed type, so an unset value stays
 * null.
 */
public class ReqClientData {
    private String brand;
    private String model;
    private String fingerprint;
    private Integer apiLevel;
    private String layout;
    /**
     * DeviceIdentity offers two sources. One is the telephony device id, which needs
     * READ_PHONE_STATE. The other is a 15-digit fallback: 35 followed by thirteen digits, each a
     * Build field's length mod 10, with 0 for a null field.
     */
    private String imei;
    private String netIdent;
    private Long nativeMask;
    /**
     * FeatureMask.fromDensities gives one bit per known dpi. For example, densities 160 and 320
     * give 2 | 16 = 18, and unknown densities add nothing.
     */
    private Long densityMask;
    private Long featureMask;
    private String macAddress;
    private Long gpuMask;

    public Integer getApiLevel() {
        return apiLevel;
    }

    public String getBrand() {
        return brand;
    }

    public Long getDensityMask() {
        return densityMask;
    }

    public Long getFeatureMask() {
        return featureMask;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public Long getGpuMask() {
        return gpuMask;
    }

    public String getImei() {
        return imei;
    }

    public String getLayout() {
        return layout;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getModel() {
        return model;
    }

    public Long getNativeMask() {
        return nativeMask;
    }

    public String getNetIdent() {
        return netIdent;
    }

    public void setApiLevel(Integer apiLevel) {
        this.apiLevel = apiLevel;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDensityMask(Long densityMask) {
        this.densityMask = densityMask;
    }

    public void setFeatureMask(Long featureMask) {
        this.featureMask = featureMask;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setGpuMask(Long gpuMask) {
        this.gpuMask = gpuMask;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNativeMask(Long nativeMask) {
        this.nativeMask = nativeMask;
    }

    public void setNetIdent(String netIdent) {
        this.netIdent = netIdent;
    }
}
