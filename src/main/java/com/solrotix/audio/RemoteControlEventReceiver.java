/*
 * Maps media-button broadcasts to service actions by starting the player service with an action
 * string; the service does the work, so the receiver keeps no state.
 */
package com.solrotix.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the media buttons (headset, lock screen) while ExoPlayerService holds them, and turns
 * each press into the matching service action. Only the key-down half of a press counts, since
 * the service's play and pause actions toggle.
 */
public class RemoteControlEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast sent to this receiver is ignored.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Each press sends a down and then an up event; acting on both would toggle twice and undo
        // the press.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        String action;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = ExoPlayerService.ACTION_PLAY;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = ExoPlayerService.ACTION_PAUSE;
                break;
            // A headset's single button works as play-pause.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = ExoPlayerService.ACTION_PLAY_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = ExoPlayerService.ACTION_STOP;
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                action = ExoPlayerService.ACTION_FORWARD;
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                action = ExoPlayerService.ACTION_REWIND;
                break;
            // Keys with no matching action, such as next or previous, start nothing.
            default:
                return;
        }
        // startService delivers the action to the service and starts the service if it is not
        // running.
        context.startService(new Intent(context, ExoPlayerService.class).setAction(action));
    }
}
