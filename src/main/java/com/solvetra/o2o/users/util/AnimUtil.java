/*
 * Static helpers that build Android view animations and either start them on a view at once or
 * install them on a list or grid as a layout animation. The start methods each wrap one translate
 * or scale animation in an AnimationSet and pass it to View.startAnimation, which replaces any
 * animation the view was running. The ViewAnim overloads build a fade-in paired with a slide down
 * from one own height above, and give it to a LayoutAnimationController, which plays it on the
 * container's children with a stagger when the container lays them out.
 */
package com.solvetra.o2o.users.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.etsy.android.grid.StaggeredGridView;

/**
 * 动画
 */
public class AnimUtil {
		/**
		 * All four coordinates share one type. Repeat is set only when repeatCount is above 1, so 0
		 * or 1 plays once; setRepeatCount counts extra runs, so repeatCount 3 plays four times.
		 */
		public static void TranslateAnim(float fromXValue ,float toXValue,float fromYValue ,float toYValue , long duration,int repeatCount , View img , long startOffset,int type){
			AnimationSet  animationSet = new AnimationSet(true);
			// With type Animation.RELATIVE_TO_SELF a toXValue of 1.0 is one view width; with
			// Animation.ABSOLUTE the same 1.0 is one pixel.
			TranslateAnimation translateAnimation = new TranslateAnimation(type, fromXValue , type ,toXValue ,type , fromYValue, type ,toYValue);
			translateAnimation.setDuration(duration);
			translateAnimation.setInterpolator(new LinearInterpolator());
			if (repeatCount > 1) {
				translateAnimation.setRepeatCount(repeatCount);
			}
			// Delays the first run by startOffset milliseconds after startAnimation is called.
			translateAnimation.setStartOffset(startOffset);
			animationSet.addAnimation(translateAnimation);
			img.startAnimation(animationSet);
		}
		
		/**
		 * Scales a view around a pivot whose two coordinates are read with the same type; with
		 * Animation.RELATIVE_TO_SELF and pivot 0.5, 0.5 the view scales about its centre, and
		 * fromX 1 to toX 0 shrinks it to nothing.
		 */
		public static void ScaleOutAnimation(float fromX , float toX,float fromY,float toY, float pivotXValue,float pivotYValue, long duration,int repeatCount , View view , long startOffset,int type ,int repeatMode) {
			AnimationSet  animationSet = new AnimationSet(true);
			ScaleAnimation myAnimation_Scale = new ScaleAnimation(fromX, toX,fromY,toY,type, pivotXValue,type ,pivotYValue );
			myAnimation_Scale.setDuration(duration);
			myAnimation_Scale.setInterpolator(new AccelerateInterpolator());
			myAnimation_Scale.setStartOffset(startOffset);
			if (repeatCount > 1) {
				myAnimation_Scale.setRepeatCount(repeatCount);
			}
			// repeatMode (Animation.RESTART or Animation.REVERSE) is set whether or not a repeat
			// count was, and only has an effect when the animation repeats.
			myAnimation_Scale.setRepeatMode(repeatMode);
			animationSet.addAnimation(myAnimation_Scale);
			view.startAnimation(animationSet);	
		}
		
		/**
		 * Values are relative to self, so they are fractions of the view's own size.
		 */
		public static void TranslateAnim(float fromXValue ,float toXValue,float fromYValue ,float toYValue , long duration , View view, int count) {
			AnimationSet animationSet =new AnimationSet(true);  
	        TranslateAnimation  translateAnimation=new TranslateAnimation(Animation.RELATIVE_TO_SELF,fromXValue,Animation.RELATIVE_TO_SELF,toXValue,Animation.RELATIVE_TO_SELF,fromYValue,Animation.RELATIVE_TO_SELF,toYValue);  
	        translateAnimation.setDuration(duration);  
	        translateAnimation.setInterpolator(new DecelerateInterpolator());
	        // count is passed as is: 0 plays once, and Animation.INFINITE loops until the view's
	        // animation is cleared or replaced.
	        translateAnimation.setRepeatCount(count);
	        // With count 1 the view moves out and then back to its start.
	        translateAnimation.setRepeatMode(Animation.REVERSE);
	        animationSet.addAnimation(translateAnimation);  
	        view.startAnimation(animationSet);
		}
		
		/**
		 * Values are absolute pixels. No repeat mode is set, so each repeat restarts from the
		 * first position.
		 */
		public static void TranslateAnimProduct(float fromXValue ,float toXValue,float fromYValue ,float toYValue , long duration , View view, int count) {
			AnimationSet animationSet =new AnimationSet(true);  
	        // Offsets are measured from the view's laid-out position, e.g. fromY 0 to toY -200
	        // lifts it 200 px.
	        TranslateAnimation  translateAnimation=new TranslateAnimation(Animation.ABSOLUTE,fromXValue,Animation.ABSOLUTE,toXValue,Animation.ABSOLUTE,fromYValue, Animation.ABSOLUTE,toYValue);  
	        translateAnimation.setDuration(duration);  
	        translateAnimation.setInterpolator(new DecelerateInterpolator());
	        translateAnimation.setRepeatCount(count);
	        animationSet.addAnimation(translateAnimation);  
	        // No fillAfter is set, so after the last run the view is drawn at its laid-out
	        // position again.
	        view.startAnimation(animationSet);
		}
		
		/**
		 * Each child fades in over 50 ms while sliding down over 100 ms from one own height above
		 * its slot.
		 */
		public static void ViewAnim(StaggeredGridView gridView) {
	        AnimationSet set = new AnimationSet(true);
	        Animation animation = new AlphaAnimation(0.0f, 1.0f);
	        animation.setDuration(50);
	        set.addAnimation(animation);
	        animation = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
	        );
	        animation.setDuration(100);
	        set.addAnimation(animation);
	        // The delay 0.5 is a fraction of the set's duration, which is its longest child, 100
	        // ms, so children start about 50 ms apart: 0, 50, 100 ms and so on.
	        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
	        gridView.setLayoutAnimation(controller);
	    }
		
		/**
		 * Same fade-and-slide layout animation as the grid overload, set on a ListView.
		 */
		public static void ViewAnim(ListView listView) {
	        AnimationSet set = new AnimationSet(true);
	        Animation animation = new AlphaAnimation(0.0f, 1.0f);
	        animation.setDuration(50);
	        set.addAnimation(animation);
	        animation = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
	        );
	        animation.setDuration(100);
	        set.addAnimation(animation);
	        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
	        listView.setLayoutAnimation(controller);
	    }
		
		
		
		/**
		 * sce is the fade length in milliseconds and the slide lasts 1.5 times as long, truncated:
		 * sce 75 gives a 112 ms slide, so children start about 56 ms apart.
		 */
		public static void ViewAnim(ListView listView, int sce) {
	        AnimationSet set = new AnimationSet(true);
	        Animation animation = new AlphaAnimation(0.0f, 1.0f);
	        animation.setDuration(sce);
	        set.addAnimation(animation);
	        animation = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
	        );
	        animation.setDuration((int) (sce*1.5));
	        set.addAnimation(animation);
	        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
	        listView.setLayoutAnimation(controller);
	    }

	}
