// Stand-in for the Facebook SDK's LikeView: a plain view usable from layouts that takes its settings
// and draws nothing (no Like box without Facebook).
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LikeView extends View {
	public enum Style { BOX_COUNT }

	public enum ObjectType { PAGE }

	public enum AuxiliaryViewPosition { INLINE }

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This setter and the two below discard their argument, unlike the SDK's LikeView, which
	 * updates its Like box from them.
	 */
	public void setLikeViewStyle(Style style) {
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType) {
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
	}
}
