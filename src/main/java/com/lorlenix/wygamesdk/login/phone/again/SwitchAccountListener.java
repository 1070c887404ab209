package com.lorlenix.wygamesdk.login.phone.again;

import com.lorlenix.wygamesdk.view.LoggingInDialog;

class SwitchAccountListener implements LoggingInDialog.OnSwitchAccountListener {
    PhoneLoginAgainFragment fragment;

    @Override
    public void onClick(LoggingInDialog loggingInDialog) {
        // Drops a pending autoLoginTask first, so an automatic login for the old number cannot
        // fire after the switch.
        fragment.handler.removeCallbacks(fragment.autoLoginTask);
        fragment.onSwitchAccount();
    }
}
