/*
 * Builds the spin used for both axes: the property name picks rotationY or rotationX, and one
 * animator turns the view from 0 to 360 degrees over 1000 ms.
 */
package cn.dorvenex.beauty;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * 加载中的旋转动画：已启动、无限重复，由调用者end()
 */
public class Animations {

	public static ObjectAnimator rotationYanim(View view) {
		return rotate(view, "rotationY");
	}

	public static ObjectAnimator rotationXanim(View view) {
		return rotate(view, "rotationX");
	}

	private static ObjectAnimator rotate(View view, String property) {
		// Ending at 360, which looks the same as 0, makes each repeat join the previous one
		// without a jump.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, 0,
				360);
		animator.setDuration(1000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.start();
		return animator;
	}
}
