/*
 * Builds MainActivity under Robolectric so the Capacitor bridge and its WebView exist. chamar
 * posts a Capacitor message to the androidBridge interface and then reads the reply through
 * resposta.
 */
package com.elreria.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Joga a página do app: chama o IaLigada pela interface "androidBridge" e lê o que volta. */
class Pagina {
    final MainActivity atividade = Robolectric.buildActivity(MainActivity.class).setup().get();
    final WebView webView = atividade.getBridge().getWebView();
    /**
     * callbackIds start at 1 for each Pagina, so the first chamar always carries "1".
     */
    private int chamadas;

    /**
     * opcoes is inserted as is, so it must be an object literal, for example "{}".
     */
    String chamar(String metodo, String opcoes) {
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(
                "{type:'message',callbackId:'" + ++chamadas + "',pluginId:'IaLigada',methodName:'" + metodo + "',options:" + opcoes + "}");
        return resposta();
    }

    String resposta() {
        // Five rounds over every looper let work that one looper posts to another run before the
        // reply is read.
        for (int i = 0; i < 5; i++) for (Looper l : ShadowLooper.getAllLoopers()) shadowOf(l).idle();
        // Only the last evaluated script is kept, so an earlier reply is lost once a later one
        // arrives.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    IaLigadaService servico() {
        Intent pedido = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(IaLigadaService.class, pedido).create().startCommand(0, 1).get();
    }
}
