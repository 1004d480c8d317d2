/*
 * Shows a single text field whose content is sent as a chat message to AppState.chatId through
 * GameApi.sendChatMessage. display rebuilds the layout on every call, restores what was typed in
 * the previous view and appends any text handed in through setSavedText, which is used only once.
 * When a response arrives it hides the keyboard, notifies the listener with 0, pops the screen and
 * clears the field.
 */
package app.screens;

import android.view.View;
import android.widget.EditText;

import com.online.strategium.MainActivity;

import app.api.GameApi;
import app.api.AppState;
import app.api.LayoutIds;
import app.api.ResourceIds2;
import app.api.Sink;

import org.json.JSONObject;

public class CodeEntryScreen extends BaseScreen {

    private EditText input;
    private IntListener listener;
    private String savedText;
    private boolean keepFocus;

    public CodeEntryScreen(MainActivity activity, boolean keepFocus) {
        super(activity);
        this.keepFocus = keepFocus;
    }

    @Override
    public void display(boolean clearStack) {

        // This local shadows the field of the same name. It keeps the typed text across a
        // re-display, because setContentView replaces the old EditText with a new one.
        String savedText = input != null ? input.getText().toString() : null;

        activity.setContentView(LayoutIds.codeEntry);

        input = (EditText) activity.findViewById(ResourceIds2.codeEntryInput);
        if (savedText != null) {
            input.setText(savedText);
        }

        activity.findViewById(ResourceIds2.codeEntryBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                activity.hideKeyboard(input);
                activity.popScreens(1);
            }
        });

        View submitButton = activity.findViewById(ResourceIds2.codeEntrySubmit);

        // Reads the field, not the local. The saved text is appended after the restored text and
        // then cleared, so it is inserted only once.
        if (this.savedText != null && this.savedText.length() > 0) {
            input.setText(input.getText() + getSavedText());
            setSavedText(null);
        }

        activity.showKeyboard(input);


        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String text = input.getText().toString().trim();
                // Input that is empty after trimming is ignored and nothing is sent.
                if (text.length() > 0) {
                    GameApi.sendChatMessage(0, text, keepFocus, AppState.chatId, new Sink() {

                        @Override
                        public void accept(Object o) {
                            handleResponse((JSONObject) o);
                        }

                        public void handleResponse(JSONObject json) {
                            activity.hideKeyboard(input);
                            // listener is used without a null check, so setListener must be called
                            // before a message is submitted.
                            listener.onSelected(0);
                            activity.popScreens(1);
                            input.setText("");
                        }
                    }, CodeEntryScreen.this);
                }
            }
        });

        input.requestFocus();
    }


    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    public String getSavedText() {
        return savedText;
    }

    public void setListener(IntListener listener) {
        this.listener = listener;
    }

    public void setSavedText(String savedText) {
        this.savedText = savedText;
    }
}
