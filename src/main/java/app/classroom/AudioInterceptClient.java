/*
 * Serves audio requests from a WebView out of the viewer's current material. A URL ending in .mp3,
 * .wav or .ogg gets that material's stream under the matching MIME type, and any other request
 * gets default handling.
 */
package app.classroom;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

public final class AudioInterceptClient extends WebViewClient {

    final public MaterialViewer viewer;

    public AudioInterceptClient(MaterialViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        String mime = "";

        if (url.endsWith(".mp3"))
            mime = "audio/mpeg";
        else if (url.endsWith(".wav"))
            mime = "audio/wav";
        else if (url.endsWith(".ogg"))
            mime = "audio/ogg";

        if( mime.length() > 0 ) {
            // The body comes from viewer.material whatever path the URL names, so bind must have
            // set material before the page loads.
            ByteArrayInputStream bais = viewer.material.getStream();
            return new WebResourceResponse(mime, "UTF-8", bais);
        }

        return super.shouldInterceptRequest(view, request);
    }
}
