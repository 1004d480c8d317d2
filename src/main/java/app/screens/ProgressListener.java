/*
 * Callback interface declaring a no-argument onStart and an onStep that takes one int.
 */
package app.screens;

public interface ProgressListener {

    void onStart();
    void onStep(int i);
}
