/*
 * Callback contract that receives an image once it has been encoded as a string.
 */
package app.screens;

public interface ImageCallback {
    public void onImageEncoded(String encodedImage);
}
