package com.tellalin.sdk.events;

/** What an app's playback listener is handed with an ad event: the player it may steer. */
public interface AdEventModel {
}
