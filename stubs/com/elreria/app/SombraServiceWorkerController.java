// Stand-in for the phone's ServiceWorkerController, which Robolectric lacks: keeps the client it is given.
package com.elreria.app;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ServiceWorkerController.class)
public class SombraServiceWorkerController {
    static ServiceWorkerClient cliente;

    @Implementation
    protected static ServiceWorkerController getInstance() {
        return new ServiceWorkerController() {
            @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                // This stub returns null, while Android returns a settings object.
                return null;
            }
            @Override public void setServiceWorkerClient(ServiceWorkerClient novo) {
                cliente = novo;
            }
        };
    }
}
