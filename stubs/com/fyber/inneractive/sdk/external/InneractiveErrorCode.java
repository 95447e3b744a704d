// Stand-in for the Fyber Marketplace (Inneractive) SDK: why an ad request failed.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    CONNECTION_ERROR, CONNECTION_TIMEOUT, NO_FILL, SERVER_INVALID_RESPONSE, ERROR_CONFIGURATION_NO_SUCH_SPOT,
    SDK_NOT_INITIALIZED, UNSPECIFIED
}
