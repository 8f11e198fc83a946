/*
 * Runs a started, never-bound service whose only work is to show an ongoing, silent foreground
 * notification while the page stays linked. Each start either reposts that notification with the
 * given text, or, for the DESLIGAR action sent by its button, removes it, stops itself and tells
 * the plugin. Both paths return START_NOT_STICKY, so the system does not restart the service after
 * killing it.
 */
package com.elreria.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class IaLigadaService extends Service {
    static final String CANAL = "ia-ligada";
    static final String DESLIGAR = "com.elreria.app.IA_DESLIGAR";
    /**
     * Used both as the foreground notification id and as the plugin's permission request code.
     */
    static final int AVISO = 4711;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reached through the Desligar button's PendingIntent; stopSelf alone would leave the page
        // priority raised, so the plugin is told as well.
        if (intent != null && DESLIGAR.equals(intent.getAction())) {
            pararAviso();
            stopSelf();
            IaLigadaPlugin.desligadaPeloAviso();
            return START_NOT_STICKY;
        }

        // A null intent or a missing extra falls back to the default text in the content line.
        String texto = intent != null ? intent.getStringExtra("texto") : null;
        criarCanal();

        Intent voltar = new Intent(this, MainActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        );
        // Request codes 0 and 1 keep the two PendingIntents distinct; from Android 12 a mutability
        // flag such as FLAG_IMMUTABLE is required.
        PendingIntent abrir = PendingIntent.getActivity(
                this,
                0,
                voltar,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        PendingIntent desligar = PendingIntent.getService(
                this,
                1,
                new Intent(this, IaLigadaService.class).setAction(DESLIGAR),
                PendingIntent.FLAG_IMMUTABLE
        );

        Notification aviso = new NotificationCompat.Builder(this, CANAL)
                .setSmallIcon(R.drawable.ic_stat_auria)
                .setContentTitle("ElreRia ligado à IA")
                .setContentText(texto != null ? texto : "O projeto continua aberto para a IA.")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(texto))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setSilent(true)
                .setContentIntent(abrir)
                .addAction(0, "Desligar", desligar)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setColor(0xFF7646D8)
                .build();

        // From Android 14, startForeground must name a foreground service type, here specialUse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(
                    AVISO,
                    aviso,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            );
        } else {
            startForeground(AVISO, aviso);
        }
        return START_NOT_STICKY;
    }

    /**
     * Runs after either stopService from desligar or stopSelf, so the notification is removed in
     * both cases.
     */
    @Override public void onDestroy() {
        pararAviso();
        super.onDestroy();
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    private void pararAviso() {
        stopForeground(STOP_FOREGROUND_REMOVE);
    }

    private void criarCanal() {
        // Channels exist from API 26 on; recreating an existing channel id only updates its name
        // and description, so calling this on every start is harmless.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationChannel canal = new NotificationChannel(
                CANAL,
                "IA ligada",
                NotificationManager.IMPORTANCE_LOW
        );
        canal.setDescription("Mostra quando o ElreRia fica ligado à IA em segundo plano.");
        canal.setShowBadge(false);
        getSystemService(NotificationManager.class).createNotificationChannel(canal);
    }
}
