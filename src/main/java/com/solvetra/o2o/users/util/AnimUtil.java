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
		 * All four coordinates share one type. Repeat is set only when fromValue is above 1, so 0
		 * or 1 plays once; setRepeatCount counts extra runs, so fromValue 3 plays four times.
		 */
		public static void TranslateAnim(float distance1 ,float distance2,float distance3 ,float distance4 , long duration,int fromValue , View img , long startOffset,int type){
			AnimationSet  animationSet = new AnimationSet(true);
			TranslateAnimation translateAnimation = new TranslateAnimation(type, distance1 , type ,distance2 ,type , distance3, type ,distance4);
			translateAnimation.setDuration(duration);
			translateAnimation.setInterpolator(new LinearInterpolator());
			if (fromValue > 1) {
				translateAnimation.setRepeatCount(fromValue);
			}
			translateAnimation.setStartOffset(startOffset);
			animationSet.addAnimation(translateAnimation);
			img.startAnimation(animationSet);
		}
		
		public static void ScaleOutAnimation(float pivotXValue , float pivotYValue,float fromX,float toX, float fromY,float toY, long duration,int fromValue , View view , long startOffset,int type ,int repeatMode) {
			AnimationSet  animationSet = new AnimationSet(true);
			// By ScaleAnimation's argument order, pivotXValue and pivotYValue are the X start and
			// end scale, fromX and toX the Y start and end scale, and fromY and toY the pivot
			// values in the given type.
			ScaleAnimation myAnimation_Scale = new ScaleAnimation(pivotXValue, pivotYValue,fromX,toX,type, fromY,type ,toY );
			myAnimation_Scale.setDuration(duration);
			myAnimation_Scale.setInterpolator(new AccelerateInterpolator());
			myAnimation_Scale.setStartOffset(startOffset);
			if (fromValue > 1) {
				myAnimation_Scale.setRepeatCount(fromValue);
			}
			// The repeat mode only has an effect when the repeat count above was set.
			myAnimation_Scale.setRepeatMode(repeatMode);
			animationSet.addAnimation(myAnimation_Scale);
			view.startAnimation(animationSet);	
		}
		
		/**
		 * Type 1 is Animation.RELATIVE_TO_SELF, so distances are fractions of the view's own size.
		 */
		public static void TranslateAnim(float distance1 ,float distance2,float distance3 ,float distance4 , long duration , View view, int count) {
			AnimationSet animationSet =new AnimationSet(true);  
	        TranslateAnimation  translateAnimation=new TranslateAnimation(1,distance1,1,distance2,1,distance3,1,distance4);  
	        translateAnimation.setDuration(duration);  
	        translateAnimation.setInterpolator(new DecelerateInterpolator());
	        translateAnimation.setRepeatCount(count);
	        // Mode 2 is Animation.REVERSE: with count 1 the view moves out and then back to its
	        // start.
	        translateAnimation.setRepeatMode(2);
	        animationSet.addAnimation(translateAnimation);  
	        view.startAnimation(animationSet);
		}
		
		/**
		 * Distances are absolute pixels. No repeat mode is set, so each repeat restarts from the
		 * first position.
		 */
		public static void TranslateAnimProduct(float distance1 ,float distance2,float distance3 ,float distance4 , long duration , View view, int count) {
			AnimationSet animationSet =new AnimationSet(true);  
	        TranslateAnimation  translateAnimation=new TranslateAnimation(android.view.animation.Animation.ABSOLUTE,distance1,android.view.animation.Animation.ABSOLUTE,distance2,android.view.animation.Animation.ABSOLUTE,distance3, android.view.animation.Animation.ABSOLUTE,distance4);  
	        translateAnimation.setDuration(duration);  
	        translateAnimation.setInterpolator(new DecelerateInterpolator());
	        translateAnimation.setRepeatCount(count);
	        animationSet.addAnimation(translateAnimation);  
	        view.startAnimation(animationSet);
		}
		
		public static void ViewAnim(StaggeredGridView gridView) {
	        AnimationSet set = new AnimationSet(true);
	        Animation animation = new AlphaAnimation(0.0f, 1.0f);
	        animation.setDuration(50);
	        set.addAnimation(animation);
	        // A Y start of -1.0 relative to self slides each item down from one own height above
	        // its place.
	        animation = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
	        );
	        animation.setDuration(100);
	        set.addAnimation(animation);
	        // The delay is a fraction of the set's duration, which is its longest child (100 ms),
	        // so each item starts 50 ms after the previous one.
	        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
	        // This only installs the controller; the children animate when the layout animation
	        // runs.
	        gridView.setLayoutAnimation(controller);
	    }
		
		public static void ViewAnim(ListView gridView) {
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
	        gridView.setLayoutAnimation(controller);
	    }
		
		
		
		/**
		 * sce is the fade time in milliseconds. With sce 200 the fade takes 200 ms, the slide 300
		 * ms, and items are staggered by 150 ms.
		 */
		public static void ViewAnim(ListView gridView, int sce) {
	        AnimationSet set = new AnimationSet(true);
	        Animation animation = new AlphaAnimation(0.0f, 1.0f);
	        animation.setDuration(sce);
	        set.addAnimation(animation);
	        animation = new TranslateAnimation(
	                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
	                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
	        );
	        // The cast truncates: sce 101 gives 151 ms.
	        animation.setDuration((int) (sce*1.5));
	        set.addAnimation(animation);
	        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
	        gridView.setLayoutAnimation(controller);
	    }

	}
