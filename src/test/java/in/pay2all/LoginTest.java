/*
 * Covers sign-in from the Login screen, logout from the old home's drawer, and how both homes
 * treat the stored profile when replies arrive late or carry no body. After the first two tests,
 * sign-in goes through the base helper rather than the form. Several tests open MainActivityNew
 * first because its profile refresh writes the user's name into the "user" preferences, which the
 * drawer logout and the later checks read.
 */
package in.pay2all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTestBase {

    @Test
    public void signingInOpensTheHomeWithTheUsersNameAndBalance() {
        Login login = start(Login.class);
        type(login, R.id.edittext_username, USER);
        type(login, R.id.edittext_password, PASSWORD);
        click(login, R.id.button_login);

        // A successful login opens MainActivityNew showing the profile's name and balance, and
        // saves the typed username under the "user" preferences.
        MainActivityNew home = follow(login, MainActivityNew.class);
        assertEquals("Ravi Kumar", text(home.getWindow().getDecorView(), R.id.textview_name));
        assertEquals("5000.00", text(home.getWindow().getDecorView(), R.id.textview_balance_home));
        assertEquals(USER, context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("username", ""));
    }

    @Test
    public void aWrongPasswordStaysOnLoginWithTheServersMessage() {
        Login login = start(Login.class);
        type(login, R.id.edittext_username, USER);
        type(login, R.id.edittext_password, "wrong");
        click(login, R.id.button_login);

        // A refusal must show the server's own text, keep Login open, start no activity and leave
        // the token empty.
        assertEquals("Invalid username or password", toast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", token());
    }

    @Test
    public void logoutFromTheDrawerClearsTheTokenAndReturnsToLogin() throws Exception {
        signIn(USER, PASSWORD);
        start(MainActivityNew.class); // its profile refresh stores the name the drawer's logout goes by
        MainActivity home = start(MainActivity.class);
        NavigationView nav = home.findViewById(R.id.nav_view);
        // With a user signed in, the drawer item with id nav_login is titled Logout; tapping it
        // must clear the token, finish the home and open a Login screen that stays open.
        assertEquals("Logout", nav.getMenu().findItem(R.id.nav_login).getTitle().toString());

        drawer(home, R.id.nav_login);

        assertEquals("", token());
        assertTrue(home.isFinishing());
        Login login = follow(home, Login.class);
        assertFalse(login.isFinishing());
    }

    @Test
    public void aProfileReplyArrivingAfterLogoutDoesNotSignBackIn() throws Exception {
        signIn(USER, PASSWORD);
        start(MainActivityNew.class);
        // Unlike start, buildActivity().setup() is not followed by idling here, so the home's
        // profile requests are still unanswered when the logout below runs.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get(); // its requests still out

        drawer(home, R.id.nav_login); // the replies land after the logout

        assertEquals("", token());
        // Besides the token, the stored name must stay empty, so a profile reply handled after the
        // logout does not write the user back in.
        assertEquals("", context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("name", ""));
        follow(home, Login.class);
    }

    @Test
    public void theHomesKeepTheStoredProfileWhenTheServerAnswersWithoutABody() throws Exception {
        signIn(USER, PASSWORD);
        start(MainActivityNew.class); // stores the profile
        // From here every reply is a 500 with no body; both homes must still show the name and
        // balance saved by the first MainActivityNew, and the stored name must survive.
        serverAnswersWithoutBody(500);

        MainActivityNew home = start(MainActivityNew.class);
        assertEquals("Ravi Kumar", text(home.getWindow().getDecorView(), R.id.textview_name));
        assertEquals("5000.00", text(home.getWindow().getDecorView(), R.id.textview_balance_home));
        MainActivity old = start(MainActivity.class);
        assertEquals("5000.00", text(old.getWindow().getDecorView(), R.id.textview_balance_home));
        assertEquals("Ravi Kumar", context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("name", ""));
    }

    @Test
    public void backOnTheRecreatedOldHomeClosesItsComingSoonScreen() throws Exception {
        signIn(USER, PASSWORD);
        ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class).setup();
        click(old.get(), R.id.ll_bus);
        // recreate destroys the old home and builds a new instance; the coming-soon fragment
        // opened by the bus tile must survive with its single back-stack entry.
        old.recreate(); // as on a rotation
        idle();
        assertEquals(1, old.get().getSupportFragmentManager().getBackStackEntryCount());

        // Back must pop that one entry rather than finish the recreated home.
        old.get().onBackPressed();
        assertEquals(0, old.get().getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(old.get().isFinishing());
    }
}
