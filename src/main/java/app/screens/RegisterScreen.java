/*
 * Runs the account registration form. display inflates the layout, sets the title font and wires
 * the register and back buttons. Register checks the agreement box and the input locally, then
 * calls GameApi.register with the device id. A reply with an error code shows a message from a
 * string array, and any other reply is handed to the home screen's completeLogin, whose callback
 * pushes the main menu.
 */
package app.screens;

import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.online.strategium.MainActivity;

import java.util.UUID;

import app.api.AttrIds;
import app.api.BitmapUtils;
import app.api.GameApi;
import app.api.GameResourceIds;
import app.api.LayoutIds;
import app.api.ResourceIds2;
import app.api.Sink;
import app.ui.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterScreen extends BaseScreen {


    public RegisterScreen(MainActivity activity) {
		super(activity);
	}

	@Override
	public void display(boolean pop) {

		activity.setContentView(LayoutIds.registerLayout);

		// The font is loaded from the assets each time the screen is displayed; createFromAsset
		// throws if the file is absent.
		Typeface typeface20 = Typeface.createFromAsset(activity.getAssets(), "fonts/PFDinTextCondPro-Medium.ttf");
		((TextView) activity.findViewById(ResourceIds2.registerTitle)).setTypeface(typeface20);


		final CheckBox agreement = (CheckBox) activity.findViewById(ResourceIds2.agreementCheckBox);

		agreement.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
			}});
		final View registerButton = activity.findViewById(ResourceIds2.registerButton);
		registerButton.setEnabled(true);
		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Checks run in order and only the first failing one shows a toast: agreement,
				// password match, password of at least 5 characters, login of at least 4 after
				// trimming; e.g. matching "abcd" passwords fail on length.
				if(!agreement.isChecked()) {
					BitmapUtils.showToast(activity.getString(GameResourceIds.agreementRequiredMessage), activity);
				} else {
					final EditText passwordEdit = (EditText) activity.findViewById(ResourceIds2.passwordEdit);
					EditText passwordEdit2 = (EditText) activity.findViewById(ResourceIds2.passwordRepeatEdit);
					EditText loginEdit = (EditText) activity.findViewById(ResourceIds2.loginText);
					// The keyboard is hidden before any toast, so the message is not covered.
					activity.hideKeyboard(loginEdit);
					String password = passwordEdit.getText().toString();
					String password2 = passwordEdit2.getText().toString();
					// Only the login is trimmed; passwords are compared and sent as typed.
					final String login = loginEdit.getText().toString().trim();
					if(!password.equals(password2)) {
						BitmapUtils.showToast(activity.getString(GameResourceIds.passwordMismatchMessage), activity);
					} else if(password.length() < 5) {
						BitmapUtils.showToast(activity.getString(GameResourceIds.passwordTooShortMessage), activity);
					} else if(login.length() < 4) {
						BitmapUtils.showToast(activity.getString(GameResourceIds.loginTooShortMessage), activity);
					} else {
						final BaseScreen screen = RegisterScreen.this;
						GameApi.register(screen, login, password, activity.getAppDeviceId(), new Sink() {

							public void accept(Object data) {
								handleRegistration((JSONObject)data);
							}

							public void handleRegistration(JSONObject jsonObject) {
								if(jsonObject.has("RegistrationError")) {
									BitmapUtils.showToast(getErrorMessage(jsonObject.optInt("RegistrationError")), activity);
								} else {
									try {
										// The session id text is parsed into a UUID for
										// completeLogin, which also gets the typed password.
										UUID sessionId = UUID.fromString(jsonObject.optString("SessionId"));
										final MainMenuScreen mainMenuScreen = activity.getMainMenu();
										LoginScreen homeScreen = activity.getHomeScreen();
										// The main menu is pushed only after completeLogin
										// calls back.
										homeScreen.completeLogin(jsonObject, sessionId, password, activity, new Runnable() {
											public void run() {
												activity.pushScreen(mainMenuScreen);
											}}, mainMenuScreen);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}});
					}
				}
			}});

		View backButton = activity.findViewById(ResourceIds2.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back opens the default dialog instead of leaving the screen directly.
				DialogUtils.showDefaultDialog(activity);
			}
		});
	}


	/**
	 * Error codes at or past the end of the array fall back to entry 0, e.g. code 9 with six
	 * messages shows the first one.
	 */
	private String getErrorMessage(int errorId) {
        String[] errorMessages = activity.getResources().getStringArray(AttrIds.registrationErrors);
        if(errorId >= errorMessages.length) {
            errorId = 0;
        }
        return errorMessages[errorId];
    }

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

}
