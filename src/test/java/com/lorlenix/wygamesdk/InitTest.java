package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlenix.standin.StandInGameServer;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.SdkConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class InitTest extends SdkTestBase {

    @Test
    public void initFillsTheConfigFromTheServer() {
        initSdk();
        assertTrue(SdkConfig.LOGIN.startsWith(server.baseUrl()));
        assertEquals("test", SdkConfig.env);
    }

    @Test
    public void emptyAppKeyIsRefusedWithAToast() {
        Result<String> init = new Result<>();
        WyGame.init(StandInGameServer.APP_ID, "", activity, false, init);
        waitFor("toast", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("false"));
        // The state stays null because the refusal never reaches the IResult callback.
        assertNull(init.state);
    }

    @Test
    public void visitorLoginRegistersANewVisitor() {
        LoginInfo info = loginAsVisitor();
        assertFalse(info.getUid().isEmpty());
        assertFalse(info.getToken().isEmpty());
    }
}
