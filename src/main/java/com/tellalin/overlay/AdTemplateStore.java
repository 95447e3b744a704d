package com.tellalin.overlay;

/**
 * Templates kept for the ad views: the OM SDK service script that OmidManager injects into ad HTML
 * and hands to native sessions. It defines the session interface that verification scripts use.
 */
public class AdTemplateStore {

    /**
     * Returns early if window.omidSessionInterface exists, so a second injection keeps the first
     * observers.
     */
    public static String omidJsServiceContent = "(function(w){if(w.omidSessionInterface)return;"
            + "var q=[];w.omidSessionInterface={registerSessionObserver:function(f){q.push(f);},"
            + "sendEvent:function(e){for(var i=0;i<q.length;i++)q[i](e);}};})(window);";
}
