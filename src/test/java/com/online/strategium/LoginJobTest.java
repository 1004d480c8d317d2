/*
 * Covers getting into the app: registering a new account through the register screen, and logging
 * in with an existing account. Registration fills in the login, the password and a matching
 * repeat, ticks the agreement box and declines the tutorial offer before the main menu appears.
 * Both tests check that AppState.login then holds the account's name.
 */
package com.online.strategium;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.api.AppState;
import app.api.ResourceIds2;
import app.screens.MainMenuScreen;
import app.screens.RegisterScreen;

public class LoginJobTest extends AppTestBase {
    @Test
    public void registerThenDeclineTheTutorial() {
        startApp();
        click(ResourceIds2.loginRegister);
        idleUntil("the register screen", () -> activity.getCurrentScreen() instanceof RegisterScreen);
        type(ResourceIds2.loginText, "alice");
        type(ResourceIds2.passwordEdit, "secret1");
        type(ResourceIds2.passwordRepeatEdit, "secret1");
        click(ResourceIds2.agreementCheckBox);
        click(ResourceIds2.registerButton);
        // A new account is offered the tutorial first.
        clickInDialog("the tutorial offer", ResourceIds2.cancelButton);
        idleUntil("the main menu", () -> activity.getCurrentScreen() instanceof MainMenuScreen);
        assertEquals("alice", AppState.login);
    }

    @Test
    public void logInWithAnAccount() {
        logIn("bob1");
        assertEquals("bob1", AppState.login);
    }
}
