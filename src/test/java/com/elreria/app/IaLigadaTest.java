/*
 * Robolectric tests that drive the IaLigada plugin through Pagina, as the page would. They then
 * check the started service's foreground notification, the notification permission request,
 * stopping from the page and from the notification, and the WebView renderer priority. JUnit
 * builds a new instance for each test, so each test gets its own Pagina and call counter.
 */
package com.elreria.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IaLigadaTest {
    final Pagina pagina = new Pagina();

    /**
     * Call this once per test before using the service, since it consumes the next started-service
     * intent. While the service is on, the renderer must stay important and must not be waived
     * when hidden.
     */
    private IaLigadaService ligar(String opcoes) {
        assertTrue(pagina.chamar("ligar", opcoes).contains("\"success\":true"));
        assertPrioridade(false);
        return pagina.servico();
    }

    private void assertPrioridade(boolean dispensada) {
        assertEquals(WebView.RENDERER_PRIORITY_IMPORTANT, pagina.webView.getRendererRequestedPriority());
        assertEquals(dispensada, pagina.webView.getRendererPriorityWaivedWhenNotVisible());
    }

    @Test
    public void iniciaComOPluginEAPagina() {
        assertSame(pagina.atividade.getBridge().getPlugin("IaLigada").getInstance(), IaLigadaPlugin.atual);
        assertEquals("https://localhost", shadowOf(pagina.webView).getLastLoadedUrl());
    }

    @Test
    public void ligarComTextoMostraOAviso() {
        Notification aviso = shadowOf(ligar("{texto:'Lendo o capítulo 2'}")).getLastForegroundNotification();
        // No permission was granted in this test, so ligar is expected to ask for
        // POST_NOTIFICATIONS.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(pagina.atividade).getLastRequestedPermission().requestedPermissions);
        assertEquals(IaLigadaService.CANAL, aviso.getChannelId());
        assertEquals("ElreRia ligado à IA", aviso.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lendo o capítulo 2", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The first action is the one that stops the service; desligarNoAvisoAvisaAPagina fires
        // it.
        assertEquals("Desligar", aviso.actions[0].title.toString());
        assertEquals(R.drawable.ic_stat_auria, aviso.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(aviso.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void ligarSemTextoComPermissaoDada() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Notification aviso = shadowOf(ligar("{}")).getLastForegroundNotification();
        // With the permission already granted, no request is made, and without texto the
        // notification shows its default line.
        assertNull(shadowOf(pagina.atividade).getLastRequestedPermission());
        assertEquals("O projeto continua aberto para a IA.", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void desligarParaOServico() {
        ligar("{}");
        assertTrue(pagina.chamar("desligar", "{}").contains("\"success\":true"));
        // Desligar from the page stops the service from outside, and the shadow application
        // records that stop.
        assertEquals(IaLigadaService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertPrioridade(true);
    }

    @Test
    public void desligarNoAvisoAvisaAPagina() {
        // This listener is registered first, so its callbackId is 1 and ligar gets 2; a later
        // reply carrying 1 can only be the desligada event.
        pagina.chamar("addListener", "{eventName:'desligada'}");
        IaLigadaService servico = ligar("{}");
        var sombra = shadowOf(servico);
        Notification aviso = sombra.getLastForegroundNotification();
        // Delivers the action's saved intent as start 2, after servico's start 1, as if Desligar
        // were tapped.
        servico.onStartCommand(shadowOf(aviso.actions[0].actionIntent).getSavedIntent(), 0, 2);
        assertTrue(pagina.resposta().contains("\"callbackId\":\"1\""));
        assertTrue(sombra.isStoppedBySelf());
        // Tapping Desligar must also end the foreground state and remove the notification.
        assertTrue(sombra.isForegroundStopped() && sombra.getNotificationShouldRemoved());
        assertPrioridade(true);
    }
}
