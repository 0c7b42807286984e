// Stand-in for Google Mobile Ads' response info: the "adapter" is the stand-in class itself.
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String adapterClassName;

    public ResponseInfo(String adapterClassName) { this.adapterClassName = adapterClassName; }

    public String getMediationAdapterClassName() { return adapterClassName; }
}
