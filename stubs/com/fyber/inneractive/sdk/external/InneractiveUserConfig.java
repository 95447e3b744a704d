// Stand-in for the Fyber Marketplace (Inneractive) SDK: user targeting of a request.
package com.fyber.inneractive.sdk.external;

public class InneractiveUserConfig {
    private String zipCode;

    public InneractiveUserConfig setZipCode(String zipCode) {
        this.zipCode = zipCode;
        return this;
    }

    public String getZipCode() { return zipCode; }
}
