package com.lorlenix.wygamesdk.result;

/**
 * Set by the game with WyGame.setSwitchAccountListener. onLogout is called when the SDK logs the
 * player out (switch account, relogin, password change), so the game can leave its session.
 */
public interface SwitchAccountListener {
    void onLogout();
}
