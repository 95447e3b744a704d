package com.tellalin.resources;

/**
 * HTML pages the SDK loads from memory.
 */
public class HtmlSources {

    /**
     * Plays a VAST response through the IMA HTML5 SDK and reports to the host through
     * pokktbridge:// URLs: prepareIMA(debug) loads the SDK and answers "wrapperPrepared";
     * initIMAWithTag(vast, autoPlay) requests the ad from the given VAST XML; playAd() starts it.
     * Ad events arrive as pokktbridge://adEvent?params=name.
     */
    public static final String IMA_HTML_SOURCE = """
            <!DOCTYPE html>
            <html><head>
            <meta name="viewport" content="width=device-width,initial-scale=1,user-scalable=no">
            <style>html,body{margin:0;height:100%;background:#000}#c,#v{position:absolute;left:0;top:0;width:100%;height:100%}</style>
            </head><body>
            <video id="v" playsinline webkit-playsinline></video><div id="c"></div>
            <script>
            var debug = false, container, loader, manager, autoPlay = false;
            function log(m) { if (debug && window.console) console.log('IMA: ' + m); }
            function bridge(action, params) {
              var f = document.createElement('iframe');
              f.style.display = 'none';
              f.src = 'pokktbridge://' + action + (params ? '?params=' + encodeURIComponent(params) : '');
              document.body.appendChild(f);
              setTimeout(function () { f.parentNode.removeChild(f); }, 0);
            }
            function prepareIMA(isDebug) {
              debug = isDebug;
              var s = document.createElement('script');
              s.src = 'https://imasdk.googleapis.com/js/sdkloader/ima3.js';
              s.onload = function () { bridge('wrapperPrepared'); };
              s.onerror = function () { bridge('adEvent', 'adError'); };
              document.head.appendChild(s);
            }
            function initIMAWithTag(vast, play) {
              autoPlay = play;
              var E = google.ima.AdEvent.Type, names = {};
              names[E.STARTED] = 'start'; names[E.FIRST_QUARTILE] = 'firstquartile';
              names[E.MIDPOINT] = 'midpoint'; names[E.THIRD_QUARTILE] = 'thirdquartile'; names[E.COMPLETE] = 'complete';
              names[E.PAUSED] = 'pause'; names[E.RESUMED] = 'resume'; names[E.CLICK] = 'click';
              names[E.SKIPPED] = 'skip'; names[E.ALL_ADS_COMPLETED] = 'allAdsCompleted';
              container = new google.ima.AdDisplayContainer(document.getElementById('c'), document.getElementById('v'));
              loader = new google.ima.AdsLoader(container);
              loader.addEventListener(google.ima.AdsManagerLoadedEvent.Type.ADS_MANAGER_LOADED, function (e) {
                manager = e.getAdsManager(document.getElementById('v'));
                manager.addEventListener(google.ima.AdErrorEvent.Type.AD_ERROR, onError);
                Object.keys(names).forEach(function (t) {
                  manager.addEventListener(t, function () { log(names[t]); bridge('adEvent', names[t]); });
                });
                if (autoPlay) playAd(); else bridge('adEvent', 'loaded');
              });
              loader.addEventListener(google.ima.AdErrorEvent.Type.AD_ERROR, onError);
              var request = new google.ima.AdsRequest();
              request.adsResponse = vast;
              request.linearAdSlotWidth = request.nonLinearAdSlotWidth = window.innerWidth;
              request.linearAdSlotHeight = request.nonLinearAdSlotHeight = window.innerHeight;
              loader.requestAds(request);
            }
            function onError(e) {
              log(e.getError());
              if (manager) manager.destroy();
              bridge('adEvent', 'adError');
            }
            function playAd() {
              try {
                container.initialize();
                manager.init(window.innerWidth, window.innerHeight, google.ima.ViewMode.FULLSCREEN);
                manager.start();
              } catch (e) {
                onError({ getError: function () { return e; } });
              }
            }
            </script>
            </body></html>
            """;
}
