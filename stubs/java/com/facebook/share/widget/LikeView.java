// Stand-in for the Facebook SDK's LikeView: a plain view usable from layouts that keeps its settings
// and draws nothing (no Like box without Facebook).
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LikeView extends View {
	public enum Style { BOX_COUNT }

	public enum ObjectType { PAGE }

	public enum AuxiliaryViewPosition { INLINE }

	private Style mStyle;
	private String mObjectId;
	private ObjectType mObjectType;
	private AuxiliaryViewPosition mAuxiliaryViewPosition;

	public LikeView(Context context) {
		super(context);
	}

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLikeViewStyle(Style style) {
		mStyle = style;
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType) {
		mObjectId = objectId;
		mObjectType = objectType;
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
		mAuxiliaryViewPosition = position;
	}
}
