/*
 * Slides a view in a RelativeLayout in or out by animating its bottom margin between 0 and minus
 * its height, then hides it with GONE if it started at margin 0. The constructor reads the start
 * state once. Each frame then moves the margin linearly from that start.
 */
package com.velvafen.jipinqiushi.localqiushi;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * @功能: 通过改变底部边距实现展开和收起的动画
 * @备注: 收起结束后隐藏该View
 * 
 */
public class ExpandAndCollapseAnimation extends Animation{
	private View mView; //执行动画的View
	private boolean isVisible = false;
	private int viewHeight;
	private int viewBottomMargin;
	private RelativeLayout.LayoutParams mParam;
	
	public ExpandAndCollapseAnimation(View v,long duration)	{
		setDuration(duration);
		setInterpolator(new AccelerateInterpolator());
		mView = v;
		mParam = (RelativeLayout.LayoutParams) mView.getLayoutParams();
		viewHeight = mView.getHeight();
		viewBottomMargin = mParam.bottomMargin;
		isVisible = mParam.bottomMargin == 0;
		// A view left GONE by an earlier collapse must be shown again so the expand can be seen.
		mView.setVisibility( View.VISIBLE);
	}
	
	// 调用顺序 setDuration() > initialize() >  applyTransformation()
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation( interpolatedTime, t);
		if (interpolatedTime < 1.0f ){  //动画进行中，逐步改变边距
			// With height 100 and start margin 0, t 0.5 gives -50 and the end gives -100. With
			// start margin -100, t 0.5 gives -50 and the end gives 0.
			mParam.bottomMargin = viewBottomMargin + (int) ((viewBottomMargin == 0 ? -viewHeight : viewHeight)* interpolatedTime) ; 
			mView.requestLayout();
		} else  { //动画结束，设置最终边距
			mParam.bottomMargin = viewBottomMargin == 0 ? -viewHeight : 0 ; 
			mView.requestLayout();
			if (isVisible){
				mView.setVisibility( View.GONE);
			} 
		} 
	}
}
