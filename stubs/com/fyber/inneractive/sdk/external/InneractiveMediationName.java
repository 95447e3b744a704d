// Stand-in for the Fyber Marketplace (Inneractive) SDK: the mediation platform a spot is requested through.
package com.fyber.inneractive.sdk.external;

public enum InneractiveMediationName {
    ADMOB, DFP, MOPUB, OTHER
}
