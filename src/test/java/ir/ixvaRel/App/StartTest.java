/*
 * Checks what happens before and right after login. MainActivity without a stored user starts
 * LoginActivity and finishes itself. A login form with an empty field shows a toast and sends no
 * request. Once logged in, the bottom and top bars both switch between the profile, services and
 * home tabs.
 */
package ir.ixvaRel.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import ir.ixvaRel.App.Login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start: the login gate, the empty-field check and the three tabs behind the gate. */
public class StartTest extends AppTestBase {

    @Test
    public void withoutStoredUserMainActivityStartsLogin() {
        // No login has run, so there is no stored user and MainActivity hands off to
        // LoginActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptyFieldShowsToastAndSendsNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Only the code is filled, leaving the password empty.
        login.studentCodeField.setText(CODE_1);
        login.signInButton.performClick();
        idle();
        assertEquals("لطفا همه مقادیر را وارد کنید!", ShadowToast.getTextOfLatestToast());
        // An empty request log shows the empty-field check stopped the login before any network
        // call.
        assertTrue(server.requestLog().isEmpty());
    }

    @Test
    public void storedLoginKeyPassesGateAndBothBarsSwitchTabs() throws Exception {
        ActivityController<MainActivity> c = loginAndStartMain(CODE_2, PASSWORD_2);
        MainActivity main = c.get();
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.homeLayout.getVisibility());
        ViewGroup bottom = main.bottomNavigation;
        // Bottom-bar child 0 opens the profile tab.
        bottom.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, main.profileLayout.getVisibility());
        // The home tab is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.homeLayout.getVisibility());
        ViewGroup top = main.findViewById(R.id.top_navigation_constraint);
        // Top-bar children 1 and 2 switch to services and home.
        top.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, main.servicesLayout.getVisibility());
        top.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, main.homeLayout.getVisibility());
    }
}
