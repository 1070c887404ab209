package com.lorlenix.wygamesdk.result;

/**
 * Told when the player confirms the exit dialog of WyGame.exit; the game then ends itself.
 */
public interface OnExitListener {
    void onExit();
}
