/*
 * Login tests that go through GameSide, which holds the SDK and the activity and shares one
 * recording server, and that wait for listener codes with await. choose opens the login dialog,
 * clicks one provider button and lets GameSide finish that provider's screen, so one GameSide can
 * run several logins in a row. Config.loginType is static and is set before each openLogin call.
 */
package com.baidu.mgame.onesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.baidu.mgame.onesdk.utils.SharedPreferencesHelperUtil;
import com.baidu.mgame.onesdklib.R;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.SignInActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class OneSDKLoginTest {

    /**
     * The click goes at once to the latest dialog, so this relies on openLogin having shown the
     * choice dialog before it returns.
     */
    private static void choose(GameSide game, int button) throws Exception {
        game.sdk.callFunction("openLogin");
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        game.finishScreen();
    }

    @Test
    public void googleAndFacebookLoginThroughTheChoiceDialogThenLogout() throws Exception {
        GameSide game = new GameSide(true);
        Config.loginType = 3;
        // Counts earlier bilog requests so that the final wait counts only the loginend events of
        // these two logins.
        int loginEvents = GameSide.server.requests("bilog").size();
        choose(game, R.id.button_google);
        JSONObject user = new JSONObject(game.await(11));
        assertEquals(SignInActivity.LOCAL_USER_ID, user.getString("uid"));
        // The uid is also kept in the history preference.
        assertTrue(SharedPreferencesHelperUtil.getInstance(game.activity).getStringValue("history", "").contains(SignInActivity.LOCAL_USER_ID));
        game.sdk.callFunction("logout");
        assertEquals("google logout!", game.await(21));

        choose(game, R.id.button_fb);
        assertEquals(FacebookActivity.LOCAL_USER_ID, new JSONObject(game.await(11)).getString("uid"));
        game.sdk.callFunction("logout");
        assertEquals("fb logout!", game.await(21));
        // Two loginend events must arrive, one for each provider's login.
        GameSide.until(() -> GameSide.server.requests("bilog").stream().skip(loginEvents)
                .filter(r -> r.query.contains("ac=loginend")).count() == 2);
    }

    @Test
    public void loginErrors() throws Exception {
        GameSide game = new GameSide(true);
        Config.loginType = 2;
        // Type 2 opens Facebook with no choice dialog; the cancel answer ends the login with 13.
        FacebookActivity.answer = "cancel";
        game.sdk.callFunction("openLogin");
        game.finishScreen();
        game.await(13);

        FacebookActivity.answer = "ok";
        // Facebook now succeeds, but the server refuses the login with 401, which gives 12.
        AccountRoutes.refuseLogin = 401;
        game.sdk.callFunction("openLogin");
        game.finishScreen();
        game.await(12);
        // signed in with Facebook already, so the token goes straight to the server
        AccountRoutes.refuseLoginByCode = true;
        game.sdk.callFunction("openLogin");
        // No finishScreen here: no provider screen opens this time.
        game.await(12);

        Config.loginType = 3;
        Dialog before = ShadowDialog.getLatestDialog();
        game.sdk.callFunction("openLogin", GameSide.map("loginType", "google"));
        assertTrue(game.await(12).contains("google"));
        // The explicit google type reports 12 with a message naming google, and no new choice
        // dialog is shown.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
