/*
 * Carries the token, operator config, app model and app config that Gson maps from the keys token,
 * operatorConfig, app and appConfig into private fields, which callers reach only through the
 * getters and setters. A key missing from the JSON leaves its getter returning null. Each setter
 * replaces the whole nested object, so a caller can swap in a new token or config after parsing.
 */
package in.co.cc.nsdk.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import in.co.cc.nsdk.model.TokenModel;
import in.co.cc.nsdk.model.app.AppModel;
import in.co.cc.nsdk.model.appconfig.SDKAppConfig;

public class AuthResponseModel {
    @SerializedName("token")
    @Expose
    private TokenModel tokenModel;
    @SerializedName("operatorConfig")
    @Expose
    private OperatorConfig operatorConfig;
    @SerializedName("app")
    @Expose
    private AppModel appModel;
    @SerializedName("appConfig")
    @Expose
    private SDKAppConfig sdkAppConfig;


    public AppModel getAppModel() {
        return appModel;
    }

    public OperatorConfig getOperatorConfig() {
        return operatorConfig;
    }

    public SDKAppConfig getSdkAppConfig() {
        return sdkAppConfig;
    }

    public TokenModel getTokenModel() {
        return tokenModel;
    }

    public void setAppModel(AppModel appModel) {
        this.appModel = appModel;
    }

    public void setOperatorConfig(OperatorConfig operatorConfig) {
        this.operatorConfig = operatorConfig;
    }

    public void setSdkAppConfig(SDKAppConfig sdkAppConfig) {
        this.sdkAppConfig = sdkAppConfig;
    }

    public void setTokenModel(TokenModel tokenModel) {
        this.tokenModel = tokenModel;
    }
}
