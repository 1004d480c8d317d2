/*
 * Contract for any object that can hand out an Android Dialog through getDialog.
 */
package app.screens;

import android.app.Dialog;

public interface DialogProvider {
	Dialog getDialog();
}
