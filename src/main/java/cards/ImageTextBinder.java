/*
 * Binds "image_text" items. The LargeTextBinder binding fills the text, using the Roboto Medium
 * typeface chosen here. This class then adds the image, decoded from a file under
 * PageController.contentPath, and, when "href" is set, the same tap-to-open-link behavior on the
 * image.
 */
package cards;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.online.strategium.MainActivity;

import org.json.JSONObject;

import app.links.LinkListener;
import pages.PageController;

import app.api.LayoutIds;
import app.api.ResourceIds2;

public class ImageTextBinder extends LargeTextBinder implements ItemBinder {

    public ImageTextBinder(final LinkListener host) {
        super(host);
    }

    @Override
    public String getType() {
        return "image_text";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.layoutImageText;
    }

    @Override
    protected Typeface getTypeface(MainActivity activity) {
        return activity.getRobotoMediumTypeface();
    }

    @Override
    public void bind(JSONObject json, View layout, final PageController callbacks) {
        // The base bind runs first and handles content text, centering, the text's own link and
        // the expand control, so this method only adds the image.
        super.bind(json, layout, callbacks);
        final ImageView image = (ImageView) layout.findViewById(ResourceIds2.image);
        String imageFile = PageController.contentPath + "/" + json.optString("image");
        // Unlike BigImageBinder, the bitmap is set as the view's background, so it fills the
        // view's bounds. This BitmapDrawable constructor takes no Resources.
        image.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(imageFile)));
        final String href = json.optString("href");
        // With a non-empty "href", the image and the text (through super.bind) both open the same
        // link.
        if (href != null && href.length() > 0) {
            image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    callbacks.openLink(href, true);
                    return;
                }
            });
        }
    }

}
