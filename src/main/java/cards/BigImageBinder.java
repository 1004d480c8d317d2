/*
 * Binds "big_image" items by decoding the file named by the item's "image" field, under
 * PageController.contentPath, into the ImageView. When "href" is non-empty, a tap on the image
 * opens that link through the PageController. The LinkListener given to the constructor is not
 * kept.
 */
package cards;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;

import app.links.LinkListener;
import pages.PageController;

import app.api.LayoutIds;
import app.api.ResourceIds2;

public class BigImageBinder implements ItemBinder {

    public BigImageBinder(final LinkListener host_) {
    }

    @Override
    public String getType() {
        return "big_image";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.layoutBigImage;
    }

    @Override
    public void bind(JSONObject json, View layout, final PageController callbacks) {
        final ImageView image = (ImageView) layout.findViewById(ResourceIds2.image);
        // optString gives an empty string when "image" is absent, so the path then ends in a
        // slash. BitmapFactory.decodeFile returns null for a path it cannot decode, and the
        // drawable is still set.
        String imageFile = PageController.contentPath + "/" + json.optString("image");
        image.setImageDrawable(new BitmapDrawable(callbacks.getResources(), BitmapFactory.decodeFile(imageFile)));
        final String href = json.optString("href");
        // The length check skips items whose "href" is missing or empty, leaving the image without
        // a click listener.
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
