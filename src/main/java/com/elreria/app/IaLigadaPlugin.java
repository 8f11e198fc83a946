/*
 * Exposes a Capacitor plugin whose ligar and desligar calls start and stop the notification
 * service. Alongside, they raise or release the WebView renderer's priority so the page keeps
 * running while hidden. The static atual, set in load, lets the service reach the live plugin when
 * the notification's stop action is tapped. The page priority is then reset and JavaScript
 * receives a desligada event.
 */
package com.elreria.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "IaLigada")
public class IaLigadaPlugin extends Plugin {
    /**
     * Holds the most recently loaded instance; while it is null, desligadaPeloAviso does nothing.
     */
    static IaLigadaPlugin atual;

    @Override
    public void load() {
        atual = this;
    }

    @PluginMethod
    public void ligar(PluginCall call) {
        String texto = call.getString("texto", "O projeto continua aberto para a IA.");

        // The permission request is fired without waiting for its answer, so the service starts
        // either way; AVISO doubles as the request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
                && getActivity() != null) {
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    IaLigadaService.AVISO
            );
        }

        Intent servico = new Intent(getContext(), IaLigadaService.class).putExtra("texto", texto);
        try {
            ContextCompat.startForegroundService(getContext(), servico);
        } catch (Exception e) {
            call.reject("Não foi possível manter o ElreRia ligado em segundo plano: " + e.getMessage());
            return;
        }

        manterPaginaImportante(true);
        call.resolve();
    }

    @PluginMethod
    public void desligar(PluginCall call) {
        getContext().stopService(new Intent(getContext(), IaLigadaService.class));
        manterPaginaImportante(false);
        call.resolve();
    }

    void manterPaginaImportante(boolean ligada) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getBridge() == null || getActivity() == null) return;

        WebView pagina = getBridge().getWebView();
        // setRendererPriorityPolicy needs API 26 and is a WebView call, hence the version check
        // above and the hop to the UI thread.
        getActivity().runOnUiThread(() -> {
            // Enquanto ligada, o renderizador da página mantém prioridade importante mesmo sem estar visível.
            pagina.setRendererPriorityPolicy(
                    WebView.RENDERER_PRIORITY_IMPORTANT,
                    !ligada
            );
        });
    }

    /**
     * Called by the service when its Desligar action stops it, so the page drops its raised
     * priority and JavaScript learns the link ended.
     */
    static void desligadaPeloAviso() {
        IaLigadaPlugin p = atual;
        if (p == null) return;
        p.manterPaginaImportante(false);
        p.notifyListeners("desligada", new JSObject());
    }
}
