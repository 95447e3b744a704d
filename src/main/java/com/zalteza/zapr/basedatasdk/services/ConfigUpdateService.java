package com.zalteza.zapr.basedatasdk.services;

import android.app.IntentService;
import android.content.Intent;

import app.config.ConfigHandler;

/**
 * Below Android O, runs one config update for each z.service.action.UPDATE_CONFIG intent of the
 * hourly alarm; ConfigJobService does this from O on.
 */
public class ConfigUpdateService extends IntentService {

    public ConfigUpdateService() {
        super("ConfigUpdateService");
    }

    /**
     * IntentService handles intents one at a time on a worker thread, so config updates never
     * overlap.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action, and null intents, are ignored.
        if (intent != null && "z.service.action.UPDATE_CONFIG".equals(intent.getAction())) {
            ConfigHandler.getInstance(getApplicationContext()).handleActionUpdateConfig();
        }
    }
}
