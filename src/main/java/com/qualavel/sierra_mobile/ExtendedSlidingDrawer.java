/*
 * A SlidingDrawer that reads orientation and topOffset from android-namespace attributes and draws
 * its children itself. The handle is drawn first. The content then comes either from its drawing
 * cache, placed against the handle's edge, or is drawn directly, shifted to the handle's position
 * minus the top offset.
 */
package com.qualavel.sierra_mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

public class ExtendedSlidingDrawer extends SlidingDrawer {
	  private boolean  mVertical;
	  private int mTopOffset;

	  public ExtendedSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);

	    // Missing attributes default to vertical and an offset of 0.
	    int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", LinearLayout.VERTICAL);
	    mTopOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "topOffset", 0);

	    mVertical = (orientation == LinearLayout.VERTICAL);
	  }
	  
	  public ExtendedSlidingDrawer(Context context, AttributeSet attrs) {
		    super(context, attrs);
		    int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation", LinearLayout.VERTICAL);
		    mTopOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "topOffset", 0);

		    mVertical = (orientation == LinearLayout.VERTICAL);
		  }
	  
	  @Override
	  protected void dispatchDraw(Canvas canvas) {
	    final long drawingTime = getDrawingTime();
	    final View handle = getHandle();
	    final boolean isVertical = mVertical;

	    drawChild(canvas, handle, drawingTime);

	    final Bitmap cache = getContent().getDrawingCache();

	    // A cached bitmap sits just below a vertical handle or to the right of a horizontal one.
	    if (cache != null) {
	      if (isVertical) {
	        canvas.drawBitmap(cache, 0, handle.getBottom(), null);
	      } else {
	        canvas.drawBitmap(cache, handle.getRight(), 0, null);
	      }
	    } else {
	      canvas.save();

	      // For example, a vertical drawer with handle top 200 and offset 50 draws the content
	      // from y 150. Save and restore keep this shift out of later drawing.
	      canvas.translate(isVertical ? 0 : handle.getLeft() - mTopOffset,
	          isVertical ? handle.getTop() - mTopOffset : 0);
	      drawChild(canvas, getContent(), drawingTime);

	      canvas.restore();
	    }
	  }
	}
