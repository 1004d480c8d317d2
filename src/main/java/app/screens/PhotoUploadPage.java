/*
 * Lets the user pick an image through a content chooser, read it up to a byte limit, encode it
 * with ByteCodec and preview it, then send it with the user object through
 * GameApi.addSubscription. The field encodedImage is the state shared between the picker result
 * handler, which fills or clears it, and the submit handler, which reads it. The server reply's
 * "Result" flag picks the toast and decides whether this screen is popped.
 */
package app.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.online.strategium.MainActivity;

import java.io.InputStream;

import app.api.AppState;
import app.api.BitmapUtils;
import app.api.GameApi;
import app.api.LayoutIds;
import app.api.Sink;
import app.api.StringIds;
import app.api.ViewIds;

import codec.ByteCodec;

import org.json.JSONObject;

public class PhotoUploadPage extends BaseScreen implements ActivityResultListener {

    /**
     * Its losses value fills the submit label, and the whole object is sent with the image.
     */
    private MatchCounts user;
    /**
     * Stays null until a pick succeeds and is reset to null on any failure, so submit then asks
     * for a photo first.
     */
    private String encodedImage = null;

    public PhotoUploadPage(MainActivity activity, MatchCounts user) {
        super(activity);
        this.user = user;
    }

    @Override
    public void display(boolean firstTime) {
        activity.setContentView(LayoutIds.photo_upload);
        // Routes the picker's result to onActivityResult on this page.
        activity.setResultListener(this);

        String picture = AppState.apiUrl;
        if (picture != null) {
            // The second argument is false, and the string is decoded as base64 into the
            // current_photo view.
            Bitmap decoded = BitmapUtils.decodeBase64Image(picture, false);
            ImageView preview = (ImageView) activity.findViewById(ViewIds.current_photo);
            preview.setImageBitmap(decoded);
        }

        activity.findViewById(ViewIds.pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        Button submit = (Button) activity.findViewById(ViewIds.submit);
        submit.setText(activity.getString(StringIds.match_count_format, user.losses));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (encodedImage != null) {
                    // The page itself is passed as the last argument, after the sink that handles
                    // the reply.
                    GameApi.addSubscription(user, encodedImage, new Sink() {
                        @Override
                        public void accept(Object apiResult) {
                            handleResult((JSONObject) apiResult);
                        }

                        public void handleResult(JSONObject postResult) {
                            // optBoolean gives false when "Result" is missing or not a boolean, so
                            // such replies count as rejected.
                            boolean badgeUpdated = postResult.optBoolean("Result");
                            int messageId = badgeUpdated ? StringIds.photo_accepted : StringIds.photo_rejected;
                            Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();

                            // Only an accepted photo closes the screen; after a rejection the user
                            // can pick again.
                            if (badgeUpdated)
                                activity.popScreens(1);
                        }
                    }, PhotoUploadPage.this);
                } else {
                    Toast.makeText(activity, StringIds.select_photo_first, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Registers again when the page comes back, so picker results keep reaching it.
        activity.setResultListener(this);
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 1 is the value onActivityResult checks for.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are cancelled or carry other codes are ignored and keep the earlier
        // selection.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                data.getData();
                try {
                    // read at most 200 KB of the picked image
                    int limit = 204800;
                    InputStream inputStream = activity.getContentResolver().openInputStream(data.getData());
                    byte[] rawData =BitmapUtils.readStream(inputStream, limit);

                    Bitmap bitmap = null;
                    // A null read clears the selection, and setImageBitmap(null) empties the
                    // preview.
                    if (rawData != null) {
                        this.encodedImage = ByteCodec.encode(rawData);
                        bitmap = BitmapUtils.decodeBytes(rawData);
                    } else {
                        this.encodedImage = null;
                    }
                    ImageView imageView = (ImageView) activity.findViewById(ViewIds.selected_photo);
                    imageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.encodedImage = null;
                    Toast.makeText(activity, StringIds.photo_read_error, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(activity, StringIds.photo_read_error, Toast.LENGTH_LONG).show();
            }
        }
    }

}
