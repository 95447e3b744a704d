/*
 * Holds the vendor key, script URL and parameter string of one OMID verification, read from either
 * a JSON object or a VAST verification XML node. The JSON constructor fills nothing unless
 * apiFramework is "omid", and the XML constructor keeps only the child elements it recognizes, so
 * getters can return null.
 */
package com.tellalin.sdk.verification;

import java.io.Serializable;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents bean class for verificationNode tag in VAST xml.
 */
public class OmidVerification implements Serializable {

    private String vendorKey;
    private String javascriptResourceUrl;
    private String verificationParameters;

    /**
     * optString returns an empty string for a missing key, so an "omid" object sets all three
     * fields to non-null values.
     */
    public OmidVerification(JSONObject inputJsonObject){
        String apiFramework = inputJsonObject.optString("apiFramework");
        if ("omid".equals(apiFramework)) {
            vendorKey = inputJsonObject.optString("vendorKey");
            javascriptResourceUrl = inputJsonObject.optString("javascriptResourceUrl");
            verificationParameters = inputJsonObject.optString("verificationParameters");
            boolean browserOptional = inputJsonObject.optBoolean("browserOptional");
            String verificationNotExecuted = inputJsonObject.optString("verificationNotExecuted");
        }
    }

    public OmidVerification(Node verificationNode) {
        Node vendorKeyNode = verificationNode.getAttributes().getNamedItem("vendor");
        // The vendor attribute becomes vendorKey, or "" when it is absent.
        vendorKey = vendorKeyNode != null ? vendorKeyNode.getNodeValue() : "";

        final NodeList verificationElements = verificationNode.getChildNodes();

        // With zero or one child node, only vendorKey is set.
        if (verificationElements == null || verificationElements.getLength() <= 1) {
            return;
        }

        for (int i = 0; i < verificationElements.getLength(); i++) {
            final Node item = verificationElements.item(i);
            final String node = item.getNodeName();

            if ("JavaScriptResource".equals(node)) {
                final NamedNodeMap javascriptResourceAttributes = item.getAttributes();
                Node apiFameworkNode = javascriptResourceAttributes.getNamedItem("apiFramework");
                String ApiFrameWork = apiFameworkNode != null ? apiFameworkNode.getNodeValue() : "";

                // The first JavaScriptResource with another or no apiFramework ends parsing, so
                // later siblings are not read.
                if (!"omid".equals(ApiFrameWork)) {
                    return;
                }

                Node browserOptionalNode = javascriptResourceAttributes.getNamedItem("browserOptional");
                String strBrowserOption = browserOptionalNode != null ? browserOptionalNode.getNodeValue() : "0";
                // A missing browserOptional attribute or "0" means false; any other value means
                // true.
                strBrowserOption = "0".equals(strBrowserOption) ? "false" : "true";
                boolean browserOption = Boolean.valueOf(strBrowserOption);

                // Surrounding whitespace is trimmed from text content, so a URL laid out on its
                // own line is still usable.
                javascriptResourceUrl = ((Element) item).getTextContent();
                javascriptResourceUrl = javascriptResourceUrl.trim();
            } else if ("TrackingEvents".equals(node)) {
                String trackingUrl = ((Element) item).getTextContent();
                trackingUrl = trackingUrl.trim();
            } else if ("VerificationParameters".equals(node)) {
                verificationParameters = ((Element) item).getTextContent();
                verificationParameters = verificationParameters.trim();
            }
        }
    }

    public String getJavascriptResourceUrl() {
        return javascriptResourceUrl;
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public String getVerificationParameters() {
        return verificationParameters;
    }
}
