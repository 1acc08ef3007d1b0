/*
 * A mutable request bean that extends ReqGeneric and carries host-device traits (brand, model, API
 * level, feature and native masks, density, layout) plus a device identifier and a preSession
 * value. Every accessor reads or writes its field directly, with no checks or conversion.
 */
package net.melsafen.amaroidsdk.dto;

public class ReqSession extends ReqGeneric {
    /**
     * Fields use boxed types, so a field that no setter has touched stays null rather than 0,
     * which lets a null mean "not provided".
     */
    private String gaid;
    private String hostBrand;
    private String hostModel;
    private Integer hostApiLevel;
    private Long hostFeatureMask;
    private Long hostNativeMask;
    private Integer hostDensity;
    private String hostLayout;

    private String deviceIdent;
    private Long preSession;

    public String getDeviceIdent() {
        return deviceIdent;
    }

    public String getGaid() {
        return gaid;
    }

    public Integer getHostApiLevel() {
        return hostApiLevel;
    }

    public String getHostBrand() {
        return hostBrand;
    }

    public Integer getHostDensity() {
        return hostDensity;
    }

    public Long getHostFeatureMask() {
        return hostFeatureMask;
    }

    public String getHostLayout() {
        return hostLayout;
    }

    public String getHostModel() {
        return hostModel;
    }

    public Long getHostNativeMask() {
        return hostNativeMask;
    }

    public Long getPreSession() {
        return preSession;
    }

    public void setDeviceIdent(String deviceIdent) {
        this.deviceIdent = deviceIdent;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setHostApiLevel(Integer hostApiLevel) {
        this.hostApiLevel = hostApiLevel;
    }

    public void setHostBrand(String hostBrand) {
        this.hostBrand = hostBrand;
    }

    public void setHostDensity(Integer hostDensity) {
        this.hostDensity = hostDensity;
    }

    public void setHostFeatureMask(Long hostFeatureMask) {
        this.hostFeatureMask = hostFeatureMask;
    }

    public void setHostLayout(String hostLayout) {
        this.hostLayout = hostLayout;
    }

    public void setHostModel(String hostModel) {
        this.hostModel = hostModel;
    }

    public void setHostNativeMask(Long hostNativeMask) {
        this.hostNativeMask = hostNativeMask;
    }

    public void setPreSession(Long preSession) {
        this.preSession = preSession;
    }
}
