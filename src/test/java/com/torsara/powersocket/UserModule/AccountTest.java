/*
 * Robolectric tests of the start, login, user management, password change, about and help screens,
 * and of CmdCenter's account calls, all run against GizWifiSDK's in-memory cloud. Tests create
 * accounts with TestCloud, drive screens by filling EditTexts and clicking views, then run the
 * main looper with idle or idleFor so that queued cloud answers and delayed posts run. After that
 * they assert on toasts, started intents and the account values kept in shared preferences. Timing
 * tests advance the looper clock in two steps to pin the window in which a delay ends.
 */
package com.torsara.powersocket.UserModule;

import static com.torsara.powersocket.TestCloud.center;
import static com.torsara.powersocket.TestCloud.idle;
import static com.torsara.powersocket.TestCloud.idleFor;
import static com.torsara.powersocket.TestCloud.next;
import static com.torsara.powersocket.TestCloud.signIn;
import static com.torsara.powersocket.TestCloud.spf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.torsara.powersocket.DeviceModule.GosDeviceListActivity;
import com.torsara.powersocket.R;
import com.torsara.powersocket.SettingsModule.GosAboutActivity;
import com.torsara.powersocket.SettingsModule.QuestionActivity;
import com.torsara.powersocket.TestCloud;
import com.torsara.powersocket.util.CmdCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * setup takes the activity through create, start and resume; the tests then advance the main
     * looper themselves to reach its delayed steps.
     */
    private FlushActivity start() {
        return Robolectric.buildActivity(FlushActivity.class).setup().get();
    }

    /**
     * Each call builds a new login activity. idle runs the cloud's login answer before the caller
     * checks the toast or the started screen.
     */
    private GosUserLoginActivity loginScreen(String name, String password) {
        GosUserLoginActivity login = Robolectric.buildActivity(GosUserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etName)).setText(name);
        ((EditText) login.findViewById(R.id.etPsw)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        return login;
    }

    @Test
    public void startWithSavedUserLogsInAfterTwoSecondsAndOpensTheList() {
        signIn("13800000001", "secret1");
        // userLogin issues a new token on every login, so a changed saved token proves the start
        // screen logged in again instead of reusing the saved one.
        String oldToken = spf().getString("Token", "");
        FlushActivity flush = start();
        // Nothing has started at 1900 ms but the list has by 2100 ms, which pins the start
        // screen's delay between those two times.
        idleFor(1900);
        assertNull(shadowOf(flush).getNextStartedActivity());
        idleFor(200);
        next(flush, GosDeviceListActivity.class);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertNotEquals(oldToken, spf().getString("Token", ""));
        // loginStatus is a static field of the list screen; the test expects 1 after a login from
        // the start screen.
        assertEquals(1, GosDeviceListActivity.loginStatus);
    }

    @Test
    public void startOpensTheLoginScreenWithoutASavedUserOrAfterARefusalOrNoAnswer() {
        // No idle is run, so with no saved user the start screen must start the login screen
        // during setup itself.
        next(start(), GosUserLoginActivity.class);

        signIn("13800000002", "secret2");
        // Only the saved password is made wrong, so the cloud answers
        // GIZ_SDK_USERNAME_PASSWORD_ERROR to the start screen's login.
        spf().edit().putString("PassWord", "wrong").commit();
        FlushActivity refused = start();
        // The refusal does not open login at once: it is expected after 2100 ms and by 4100 ms in
        // total.
        idleFor(2100);
        assertNull(shadowOf(refused).getNextStartedActivity());
        idleFor(2000);
        next(refused, GosUserLoginActivity.class);

        spf().edit().putString("PassWord", "secret2").commit();
        FlushActivity unanswered = start();
        // A cloud answer reads the listener when it runs, so clearing the listener after setup
        // drops the login answer. The screen must then fall back on its own, which the asserts pin
        // between 5900 and 6100 ms.
        GizWifiSDK.sharedInstance().setListener(null);
        idleFor(5900);
        assertNull(shadowOf(unanswered).getNextStartedActivity());
        idleFor(200);
        next(unanswered, GosUserLoginActivity.class);
    }

    @Test
    public void backOnTheStartScreenBeforeTheLoginStartsOpensNoScreenLater() {
        signIn("13800000008", "secret8");
        ActivityController<FlushActivity> flush = Robolectric.buildActivity(FlushActivity.class).setup();
        idleFor(1000);
        flush.get().onBackPressed();
        flush.pause().stop().destroy();
        // The 6000 ms run covers both the 2-second login delay and the 6-second fallback seen
        // above, so any screen still scheduled would have started.
        idleFor(6000);
        assertNull(shadowOf(flush.get()).getNextStartedActivity());
    }

    @Test
    public void loginSavesTheAccountAndOpensTheList() {
        // register only creates the account and saves nothing, so the preferences checked below
        // can only have been written by the login screen.
        TestCloud.register("13800000003", "secret3");
        GosUserLoginActivity login = loginScreen("13800000003", "secret3");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        next(login, GosDeviceListActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("13800000003", spf().getString("UserName", ""));
        assertEquals("secret3", spf().getString("PassWord", ""));
        assertFalse(spf().getString("Uid", "").isEmpty());
        assertFalse(spf().getString("Token", "").isEmpty());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        // Neither field check needs the cloud; each empty-field case expects its own toast.
        GosUserLoginActivity login = loginScreen("", "x");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        login = loginScreen("13800000004", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // After a wrong-password login no screen starts, and Token keeps its default because
        // nothing in this test saved an account.
        TestCloud.register("13800000004", "secret4");
        login = loginScreen("13800000004", "wrong");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", spf().getString("Token", ""));
    }

    @Test
    public void userManagementShowsTheUserOpensChangePasswordAndLogsOut() {
        signIn("13800000005", "secret5");
        UserManageActivity manage = Robolectric.buildActivity(UserManageActivity.class).setup().get();
        assertEquals("13800000005", ((TextView) manage.findViewById(R.id.tvName)).getText().toString());
        manage.findViewById(R.id.change_psw_ll).performClick();
        next(manage, ChangePswActivity.class);

        manage.findViewById(R.id.logout_ll).performClick();
        // Logging out asks for confirmation first; the dialog's right button confirms it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rightButton).performClick();
        // Defaults of "x" make these asserts prove that the keys were written as empty strings,
        // not removed.
        assertEquals("", spf().getString("UserName", "x"));
        assertEquals("", spf().getString("Token", "x"));
        Intent toLogin = shadowOf(manage).getNextStartedActivity();
        assertTrue(manage.isFinishing());
        // The subclass is built from the intent that logout started, so it receives that intent's
        // extras. A back press on it is expected to call finishAffinity.
        LoginAfterLogout login = Robolectric.buildActivity(LoginAfterLogout.class, toLogin).setup().get();
        login.onBackPressed();
        assertTrue(login.closedTheScreensBelow);
    }

    /** The login screen, noting the call that closes the screens below it too. */
    public static class LoginAfterLogout extends GosUserLoginActivity {
        /**
         * Set by the finishAffinity override so the test can see that the call was made.
         */
        boolean closedTheScreensBelow;

        @Override
        public void finishAffinity() {
            closedTheScreensBelow = true;
            // super is still called, so the activity finishes as it would without the override.
            super.finishAffinity();
        }
    }

    @Test
    public void changePasswordSavesTheNewOneOrShowsTheRefusal() {
        signIn("13800000006", "secret6");
        ChangePswActivity change = Robolectric.buildActivity(ChangePswActivity.class).setup().get();
        EditText etPswOld = (EditText) change.findViewById(R.id.etPswOld);
        EditText etPswNew = (EditText) change.findViewById(R.id.etPswNew);
        // The old password is left empty, which is expected to be refused locally with a toast and
        // no cloud call, so no idle is needed.
        etPswNew.setText("newer6");
        change.findViewById(R.id.btnConfirm).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // A wrong old password reaches the cloud, which answers GIZ_SDK_USERNAME_PASSWORD_ERROR.
        // idle delivers that answer, and the screen must stay open.
        etPswOld.setText("wrong");
        change.findViewById(R.id.btnConfirm).performClick();
        idle();
        assertEquals("密码修改失败", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        // changeUserPassword finds the user by the token that signIn saved. On success the new
        // password is expected in the preferences and the screen finishes.
        etPswOld.setText("secret6");
        change.findViewById(R.id.btnConfirm).performClick();
        idle();
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newer6", spf().getString("PassWord", ""));
        assertTrue(change.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndHelpItsQuestions() {
        GosAboutActivity about = Robolectric.buildActivity(GosAboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.appCode)).getText().toString());
        QuestionActivity help = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        assertEquals("帮助", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());
        // This walks the help layout as content root, question container, first item and first
        // TextView, so a change to that nesting breaks the cast chain.
        ViewGroup questions = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        TextView first = (TextView) ((ViewGroup) questions.getChildAt(0)).getChildAt(0);
        assertEquals("1. 如何添加插座？", first.getText().toString());
    }

    @Test
    public void cmdCenterRegistersByPhoneCodeLogsInAnonymouslyAndResetsPasswords() {
        // Answers are collected in arrival order. The handler runs posts first in, first out, so
        // the list follows the order of the calls.
        final List<String> answers = new ArrayList<String>();
        GizWifiSDK.sharedInstance().setListener(new GizWifiSDKListener() {
            @Override
            public void didRegisterUser(GizWifiErrorCode result, String uid, String token) {
                answers.add("register " + result);
            }

            @Override
            public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
                answers.add("login " + result + " " + (uid != null));
            }

            @Override
            public void didChangeUserPassword(GizWifiErrorCode result) {
                answers.add("password " + result);
            }
        });
        CmdCenter center = center();
        center.cRequestSendVerifyCode("13800000007");
        idle();
        // The wrong code is chosen so it never matches the logged one: a logged 000000 gives
        // 000001, anything else gives 000000. This register answers GIZ_SDK_SMS_CODE_INVALID.
        center.cRegisterPhoneUser("13800000007", "000000".equals(TestCloud.smsCode("13800000007"))
                ? "000001" : "000000", "secret7", GizUserAccountType.GizUserPhone);
        // The right code registers the phone, and the cloud then removes that code.
        center.cRegisterPhoneUser("13800000007", TestCloud.smsCode("13800000007"), "secret7",
                GizUserAccountType.GizUserPhone);
        // An email account needs no SMS code, so a null code still registers it.
        center.cRegisterPhoneUser("user@example.com", null, "secret8", GizUserAccountType.GizUserEmail);
        center.cLoginAnonymousUser();
        idle();
        // Registration removed the old code, so a new one is requested before the phone reset.
        center.cRequestSendVerifyCode("13800000007");
        idle();
        // The code sets reset7, and the following login with reset7 succeeds. The idle at the end
        // runs these four answers in order.
        center.cChangeUserPasswordWithCode("13800000007", TestCloud.smsCode("13800000007"), "reset7");
        center.cLogin("13800000007", "reset7");
        center.cChangePassworfByEmail("user@example.com");
        // An unknown email gets GIZ_SDK_USER_NOT_EXIST, the last entry in the expected list.
        center.cChangePassworfByEmail("nobody@example.com");
        idle();
        assertEquals("[register GIZ_SDK_SMS_CODE_INVALID, register GIZ_SDK_SUCCESS, register GIZ_SDK_SUCCESS,"
                + " login GIZ_SDK_SUCCESS true, password GIZ_SDK_SUCCESS, login GIZ_SDK_SUCCESS true,"
                + " password GIZ_SDK_SUCCESS, password GIZ_SDK_USER_NOT_EXIST]", answers.toString());
    }
}
