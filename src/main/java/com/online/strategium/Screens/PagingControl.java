/*
 * Shows a one-based "page / count" label with previous and next buttons inflated from a layout,
 * and keeps the current index and count for callers to read back. Attaching either button listener
 * hides the control, and setPageInfo shows it again only when there is more than one page.
 */
package com.online.strategium.Screens;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.LayoutIds;
import app.api.ResourceIds2;

public class PagingControl extends RelativeLayout {
	private int pageCount;
	private int pageIndex;
	public PagingControl(Context context, AttributeSet attrs) {
		super(context, attrs);
        initLayout();
	}
	
	private void initLayout() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(LayoutIds.pagingControl, this, true);
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setNextPageClickListener(OnClickListener listener) {
		setVisibility(View.INVISIBLE);
		findViewById(ResourceIds2.nextPageButton).setOnClickListener(listener);
	}

	/**
	 * Updates only the stored index; the label keeps its old text until setPageInfo runs.
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageInfo(int index, int count) {
		pageIndex = index;
		pageCount = count;
		TextView tv = (TextView)findViewById(ResourceIds2.pageInfoText);
		if (tv != null) {
			// The index is zero-based, so index 0 with count 3 reads "1 / 3", and a count of 1
			// leaves the control hidden.
			tv.setText((index+1)+" / "+count);
		}
		setVisibility(count > 1 ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPrevPageClickListener(OnClickListener listener) {
		setVisibility(View.INVISIBLE);
		findViewById(ResourceIds2.prevPageButton).setOnClickListener(listener);
	}
}
