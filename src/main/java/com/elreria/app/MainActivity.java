/*
 * Registers the plugin before super.onCreate, so the Capacitor bridge built there includes it.
 */
package com.elreria.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(IaLigadaPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
