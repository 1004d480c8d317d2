/*
 * Callback for the request code, result code and data intent that an activity returns.
 */
package app.screens;

import android.content.Intent;

public interface ActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

}
