/*
 * Maps display-setting labels to integer codes and picks a view animation from the user's saved
 * animation style. getSettingAnimation reads the label stored under system.animations and looks up
 * its code in animationMap. Depending on that code it returns null, a randomly chosen slide, or a
 * scale, rotate or alpha animation. infomationsMap holds the same kind of label-to-code table for
 * notification settings.
 */
package com.symeza.dc.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.symeza.dc.R;

import java.util.HashMap;
import java.util.Map;

/*
 * 动画工具类
 */
public class AnimationsUtil {
	//动画 map
	public static Map<String, Integer> animationMap =  new HashMap<String, Integer>();
	//信息设置map
	public static Map<String, Integer> infomationsMap;

	static{
		// Keys must match the stored preference labels exactly. The codes 0 to 4 are the cases of
		// the switch in getSettingAnimation.
		animationMap.put("无", 0);
		animationMap.put("画面转换位置移动", 1);
		animationMap.put("渐变尺寸伸缩", 2);
		animationMap.put("画面转移旋转", 3);
		animationMap.put("渐变透明度", 4);
		infomationsMap = new HashMap<String, Integer>();
		infomationsMap.put("消息提示关闭", 0);
		infomationsMap.put("声音", 1);
		infomationsMap.put("震动", 2);
		infomationsMap.put("声音和震动", 3);
	}

	/*
	 * 动画效果设置
	 */
	public static Animation getSettingAnimation(Context context){
		Animation animation = null;
		// Every candidate animation is loaded first, before the stored setting is read.
		Animation translateSlideLeftInAnim=AnimationUtils.loadAnimation(context, R.anim.dc_translate_slide_left_in);
		Animation translateSlideLeftOutAnim=AnimationUtils.loadAnimation(context, R.anim.dc_translate_slide_left_out);
		Animation translateSlideRightInAnim=AnimationUtils.loadAnimation(context, R.anim.dc_translate_slide_right_in);
		Animation translateSlideRightOutAnim=AnimationUtils.loadAnimation(context, R.anim.dc_translate_slide_right_out);
		Animation scaleAnim = AnimationUtils.loadAnimation(context, R.anim.dc_scale_anim);
		Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.dc_rotate_anim);
		Animation alphaAnim = AnimationUtils.loadAnimation(context, R.anim.dc_alpha_anim);
		//查询选择设置
		String type = SharedPreferencesUtil.getStringSysSP(context, "system.animations");
		// The lookup result is unboxed here, so a stored label that is missing or not a key makes
		// get return null and this line throws NullPointerException.
		int  animStatus = animationMap.get(type);
		// Yields 0 to 4. For style 1 a value of 0 matches no inner case, so roughly one call in
		// five returns null instead of a slide.
		int randomValue = (int)(Math.random()*5);  
		//根据状态值生产相应的动画效果
		switch(animStatus){
			case 0:
				animation = null;
				break;
			case 1:
				switch(randomValue){
		        case 1:animation = translateSlideLeftInAnim;
		        	break;
		        case 2:animation = translateSlideLeftOutAnim;
		        	break;
		        case 3:animation = translateSlideRightInAnim;
		        	break;
		        case 4:animation = translateSlideRightOutAnim;
		        	break;
				}
				break;
			case 2:
				animation = scaleAnim;
				break;
			case 3:
				animation = rotateAnim;
				break;
			case 4:
				animation = alphaAnim;
				break;
		}
		return animation;
	}
}
