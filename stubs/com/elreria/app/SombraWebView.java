// Stand-in for the phone's WebView, which Robolectric lacks: it reports an installed WebView
// (Capacitor's Bridge checks its version) and keeps the renderer priority that the app sets.
package com.elreria.app;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class SombraWebView extends ShadowWebView {
    private int prioridade = WebView.RENDERER_PRIORITY_IMPORTANT;
    private boolean dispensada;

    @Implementation
    protected static PackageInfo getCurrentWebViewPackage() {
        PackageInfo pacote = new PackageInfo();
        pacote.packageName = "com.google.android.webview";
        pacote.versionName = "120.0";
        return pacote;
    }

    @Implementation
    protected void setRendererPriorityPolicy(int prioridade, boolean dispensada) {
        this.prioridade = prioridade;
        this.dispensada = dispensada;
    }

    @Implementation
    protected int getRendererRequestedPriority() {
        return prioridade;
    }

    @Implementation
    protected boolean getRendererPriorityWaivedWhenNotVisible() {
        return dispensada;
    }
}
