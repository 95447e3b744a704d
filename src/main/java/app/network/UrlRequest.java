/*
 * Shortcut for an HttpRequest whose URL is set at construction; every other field keeps its
 * default.
 */
package app.network;

public class UrlRequest extends HttpRequest {

    public UrlRequest(String url) {
        this.url = url;
    }
}
