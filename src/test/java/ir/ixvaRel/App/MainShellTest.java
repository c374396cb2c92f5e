/*
 * Covers MainActivity's shell around its three tabs: the waiting screen shown until home data
 * arrives, its retry button, and what happens once the data comes. The second test uses the home
 * shortcuts to open the profile and services tabs and walks back through the profile's own
 * navigation stack. It also recreates the activity to check that the open tab survives, and that
 * back returns home before it finishes the activity.
 */
package ir.ixvaRel.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import ir.ixvaRel.App.Home.HomeFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Main shell: the waiting screen, retry, the tab switches from home, back per tab and recreation. */
public class MainShellTest extends AppTestBase {

    @Test
    public void waitsForHomeDataAndRetriesWhenTheServerIsBack() throws Exception {
        // Logging in first leaves a stored user, so MainActivity goes on to request home data
        // instead of returning to login; the server is stopped before that request.
        Intent next = shadowOf(login(CODE_1, PASSWORD_1)).getNextStartedActivity();
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.waitingLayout.getVisibility());
        // The tabs and bottom bar stay hidden until home data has loaded.
        assertEquals(View.GONE, main.backgroundLayout.getVisibility());
        assertEquals(View.GONE, main.bottomNavigation.getVisibility());
        // The retry button appears only after the home request has failed.
        idleUntil(() -> main.waitErrorButton.getVisibility() == View.VISIBLE);

        startServer();
        main.waitErrorButton.performClick();
        // A click hides the button as INVISIBLE, keeping its space, while the new request runs.
        assertEquals(View.INVISIBLE, main.waitErrorButton.getVisibility());
        idleUntil(() -> main.backgroundLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.waitingLayout.getVisibility());
        assertEquals(View.VISIBLE, main.bottomNavigation.getVisibility());
    }

    @Test
    public void homeShortcutsBackAndRecreation() throws Exception {
        ActivityController<MainActivity> c = loginAndStartMain(CODE_1, PASSWORD_1);
        MainActivity main = c.get();
        HomeFrag home = (HomeFrag) shown(main, R.id.my_nav_host_fragment);

        home.userProfileLayout.performClick();
        idle();
        assertEquals(View.VISIBLE, main.profileLayout.getVisibility());
        // profile → report, back pops to the profile start, back again returns home
        main.findViewById(R.id.profile_report_btn).performClick();
        assertTrue(shown(main, R.id.my_nav_host_fragment3) instanceof ir.ixvaRel.App.profile.report);
        // Back first pops the profile tab's own navigation stack, from the report back to
        // profileFragment, without leaving the tab.
        main.onBackPressed();
        assertTrue(shown(main, R.id.my_nav_host_fragment3) instanceof ir.ixvaRel.App.profile.profileFragment);
        assertEquals(View.VISIBLE, main.profileLayout.getVisibility());
        // With the profile stack at its start, back switches to the home tab.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.homeLayout.getVisibility());

        home.serviceLayout.performClick();
        idle();
        assertEquals(View.VISIBLE, main.servicesLayout.getVisibility());
        // bottomPosition 1 is the services tab; the home tab is 2.
        assertEquals(1, main.bottomPosition);
        // The services tab must still be shown after recreation.
        c.recreate();
        MainActivity again = c.get();
        assertEquals(View.VISIBLE, again.servicesLayout.getVisibility());
        again.onBackPressed();
        assertEquals(View.VISIBLE, again.homeLayout.getVisibility());
        // Back from another tab returns home and sets bottomPosition back to 2.
        assertEquals(2, again.bottomPosition);
        again.onBackPressed();
        // Back on the home tab finishes the activity.
        assertTrue(again.isFinishing());
    }
}
