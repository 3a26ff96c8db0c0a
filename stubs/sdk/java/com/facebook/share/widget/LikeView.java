// Stand-in for the Facebook SDK's like button (not the real SDK): an empty view that takes its
// object and style and does nothing.
package com.facebook.share.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class LikeView extends FrameLayout {

	public enum ObjectType { PAGE }

	public enum Style { BOX_COUNT }

	public LikeView(Context context) {
		super(context);
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType) {
	}

	public void setLikeViewStyle(Style likeViewStyle) {
	}
}
