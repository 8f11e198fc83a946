/*
 * Runs the same flow as the tests but prints each step instead of asserting: the page URL, whether
 * the plugin registered, the ligar reply, the notification, and what the page receives after
 * Desligar is tapped.
 */
package com.elreria.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Inicia o app como o telefone e joga a página: mvn -q test -Dtest=IniciarApp -Dtexto="…" */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {
    @Test
    public void iniciar() {
        Pagina pagina = new Pagina();
        System.out.println("Página: " + shadowOf(pagina.webView).getLastLoadedUrl());
        System.out.println("IaLigada registrado: " + (IaLigadaPlugin.atual != null));
        pagina.chamar("addListener", "{eventName:'desligada'}");
        String texto = System.getProperty("texto");
        // JSONObject.quote wraps the text in double quotes and escapes it; without -Dtexto the
        // options are empty, so the notification shows its default text.
        System.out.println("ligar → " + pagina.chamar("ligar", texto == null ? "{}" : "{texto:" + JSONObject.quote(texto) + "}"));
        IaLigadaService servico = pagina.servico();
        Notification aviso = shadowOf(servico).getLastForegroundNotification();
        System.out.println("Aviso: " + aviso.extras.getString(Notification.EXTRA_TITLE) + " | "
                + aviso.extras.getCharSequence(Notification.EXTRA_TEXT) + " | [" + aviso.actions[0].title + "]");
        // startId 2 follows the 1 that servico used.
        servico.onStartCommand(shadowOf(aviso.actions[0].actionIntent).getSavedIntent(), 0, 2);
        System.out.println("Desligar tocado; a página recebe: " + pagina.resposta());
    }
}
