/*
 * Inflates a title bar, gives its title text a font loaded from the app's assets, and fills that
 * text from the layout's android:text attribute or later from setter calls. The icon can be
 * hidden, and the title set from a string or a string resource, optionally upper-cased.
 */
package com.online.strategium.Screens;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.LayoutIds;
import app.api.ResourceIds2;

public class ScreenTitlePanel extends RelativeLayout {

	public ScreenTitlePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(attrs);
	}
	
	private void applyTextAttribute(AttributeSet attrs, TextView tv) {
		// Without attributes, the title keeps whatever text the inflated layout gives it.
		if (attrs == null) return;
		String value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		// A resource reference comes as "@" plus its numeric id, for example "@123", which is
		// parsed and shown as that resource; if parsing or the lookup fails, the raw text is shown
		// instead.
		if (value != null && value.startsWith("@")) {
			try {
				int id = Integer.parseInt(value.substring(1));
				tv.setText(id);
			}
			catch (Exception ex) {
				tv.setText(value);
			}
		}
		else tv.setText(value);
	}

	private void initViews(AttributeSet attrs) {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(LayoutIds.titlePanel, this, true);
		TextView tv = (TextView)findViewById(ResourceIds2.titleText);
		// The typeface is loaded from assets again for every panel constructed.
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/PFDinTextCondPro-Medium.ttf");
		tv.setTypeface(tf);
		applyTextAttribute(attrs, tv);
	}
	
	public void hideIcon() {
		findViewById(ResourceIds2.titleIcon).setVisibility(INVISIBLE);
	}
	
	public void setTitleFromResource(int resId, boolean upperCase) {
		TextView tv = (TextView)findViewById(ResourceIds2.titleText);
		if (!upperCase) {
			tv.setText(resId);
		}
		else {
			// Upper-casing uses the default locale.
			tv.setText((getContext().getString(resId)).toUpperCase());
		}
	}
	
	public void setTitle(String value) {
		TextView tv = (TextView)findViewById(ResourceIds2.titleText);
		tv.setText(value);
	}
	
	public void setTitleResource(int resId) {
		setTitleFromResource(resId, false);
	}
}
