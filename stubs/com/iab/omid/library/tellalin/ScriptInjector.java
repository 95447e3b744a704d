// Stand-in for the IAB Open Measurement SDK: puts the OM service script into an HTML document.
package com.iab.omid.library.tellalin;

public final class ScriptInjector {
    private ScriptInjector() {
    }

    public static String injectScriptContent(String scriptContent, String html) {
        if (scriptContent == null || html == null) throw new IllegalArgumentException("Script or HTML is null");
        String tag = "<script type=\"text/javascript\">" + scriptContent + "</script>";
        String lower = html.toLowerCase();
        for (String anchor : new String[]{"<head", "<html"}) {
            int at = lower.indexOf(anchor);
            if (at >= 0) {
                int end = html.indexOf('>', at);
                if (end > 0) return html.substring(0, end + 1) + tag + html.substring(end + 1);
            }
        }
        return tag + html;
    }
}
