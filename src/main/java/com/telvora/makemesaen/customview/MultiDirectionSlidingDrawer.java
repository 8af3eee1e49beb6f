/*
 * The handle and content ids come from the layout's MultiDirectionSlidingDrawer attributes at
 * construction. onFinishInflate, once the children exist, looks both views up, hides the content
 * and makes the handle toggle it. Opening and closing only change the content's visibility and
 * then call the matching listener, if one is set. The handle's close path goes through the public
 * animateClose, so the close listener fires the same way from either route.
 */
package com.telvora.makemesaen.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.telvora.makemesaen.R;

/**
 * A drawer of a handle and a content panel, side by side. Closed, only the handle shows at the
 * edge that the layout puts the drawer on; a tap on the handle opens or closes the panel.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	/**
	 * Resource ids read from the layout; 0 when the attribute is absent.
	 */
	private final int handleId, contentId;
	private View content;
	private OnDrawerOpenListener onDrawerOpenListener;
	private OnDrawerCloseListener onDrawerCloseListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		// Recycled once both ids are read; the TypedArray can't be used after this.
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only from this point on, so the lookups cannot move into the constructor.
		content = findViewById(contentId);
		// The drawer always starts closed, whatever visibility the layout gives the content.
		content.setVisibility(View.GONE);
		findViewById(handleId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (content.getVisibility() == View.VISIBLE) {
					animateClose();
				} else {
					content.setVisibility(View.VISIBLE);
					if (onDrawerOpenListener != null) {
						onDrawerOpenListener.onDrawerOpened();
					}
				}
			}
		});
	}

	/**
	 * Hides the content at once, with no animation step in this code.
	 */
	public void animateClose() {
		// Does nothing when the drawer is already closed, so the close listener fires only on a
		// real change.
		if (content.getVisibility() == View.VISIBLE) {
			content.setVisibility(View.GONE);
			if (onDrawerCloseListener != null) {
				onDrawerCloseListener.onDrawerClosed();
			}
		}
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		this.onDrawerOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		this.onDrawerCloseListener = onDrawerCloseListener;
	}
}
