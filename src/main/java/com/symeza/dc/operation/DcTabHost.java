/*
 * A TabHost that counts added tabs and animates tab switches in a style chosen by a preference.
 * The constructor loads all seven animations once. setCurrentTab reads "system.animations", maps
 * it through AnimationsUtil.animationMap to a number, and picks a style: 0 switches plainly, 1
 * slides the old view out and the new one in, and 2 to 4 play scale, rotate or alpha on the new
 * view.
 */
package com.symeza.dc.operation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.symeza.dc.R;
import com.symeza.dc.utils.AnimationsUtil;
import com.symeza.dc.utils.SharedPreferencesUtil;

public class DcTabHost extends TabHost {
private Context context;
	/**
	 * Incremented by addTab; the slide style compares against tabCount - 1 to spot the last tab.
	 */
	private int tabCount;
	private Animation // 自定义动画
	dcTranslateSlideLeftIn, dcTranslateSlideLeftOut, // 滑动
	dcTranslateSlideRightIn, dcTranslateSlideRightOut, // 滑动
	dcScaleAnim,// 缩放
	dcRotateAnim,// 旋转
	dcAlphaAnim;// 渐变
	@Override
	public void addTab(TabSpec tabSpec) {
		tabCount++;
		super.addTab(tabSpec);
	}
	public DcTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept so setCurrentTab can read the preference on every switch, which makes a changed
		// setting apply at the next tab change.
		this.context = context;
		/** 设置布局的轻轻移动的我动画效果 */
			dcTranslateSlideLeftIn = AnimationUtils.loadAnimation(context, 
					R.anim.dc_translate_slide_left_in);
			dcTranslateSlideLeftOut = AnimationUtils.loadAnimation(context, 
					R.anim.dc_translate_slide_left_out);
		
			dcTranslateSlideRightIn = AnimationUtils.loadAnimation(context, 
					R.anim.dc_translate_slide_right_in);
			dcTranslateSlideRightOut = AnimationUtils.loadAnimation(context, 
					R.anim.dc_translate_slide_right_out);
		
			dcScaleAnim = AnimationUtils.loadAnimation(context, 
					R.anim.dc_scale_anim);
			dcRotateAnim = AnimationUtils.loadAnimation(context, 
					R.anim.dc_rotate_anim);
			dcAlphaAnim = AnimationUtils.loadAnimation(context, 
					R.anim.dc_alpha_anim);
	}
	 public int getTabCount()
	  {
	    return this.tabCount;
	  }
	@Override
	public void setCurrentTab(int index) {	 
		// A value mapped outside 0 to 4 hits default, which never calls super.setCurrentTab, so
		// the tab stays the same.
		int animationType = AnimationsUtil.animationMap.get(SharedPreferencesUtil.getStringSysSP(context, "system.animations"));
		switch (animationType) {		
		  case 0:			 
			   super.setCurrentTab(index);
			 break;
		  case 1:
			  // Read before the switch, since afterwards getCurrentTab returns index.
			  int preTab = getCurrentTab();	 		  
		        if (getCurrentView() != null)
		        {
		          // Wrap checks go first: with 4 tabs, 3 to 0 slides left like a forward move and
		          // 0 to 3 slides right, the reverse of what comparing indices alone would pick;
		          // equal indices match no branch and play nothing.
		          if ((preTab == this.tabCount - 1) && (index == 0))
		          {		            
		            getCurrentView().startAnimation(dcTranslateSlideLeftOut);		            
		          }
		          else if ((preTab == 0) && (index == this.tabCount - 1))
		          {		            
		            getCurrentView().startAnimation(dcTranslateSlideRightOut);		            
		          }
		          else if (index > preTab)
		          {			     
		            getCurrentView().startAnimation(dcTranslateSlideLeftOut);		            
		          }
		          else if (index < preTab)
		          {		           
		            getCurrentView().startAnimation(dcTranslateSlideRightOut);		            
		          }
		        }
		        super.setCurrentTab(index);
		        // Same branch order as above, applied to the new view so its in animation matches
		        // the old view's out animation.
		        if ((preTab == this.tabCount - 1) && (index == 0))
		        {		          
		        	getCurrentView().startAnimation(dcTranslateSlideLeftIn);	          
		        }
		        else if ((preTab == 0) && (index == this.tabCount - 1))
		        {		         
		        	getCurrentView().startAnimation(dcTranslateSlideRightIn);	          
		        }
		        else if (index > preTab)
		        {		          
		        	getCurrentView().startAnimation(dcTranslateSlideLeftIn);		        
		        }
		        else if (index < preTab)
		        {		         
		        	getCurrentView().startAnimation(dcTranslateSlideRightIn);		         
		        }
			break;
		    
		  case 2:
			  super.setCurrentTab(index);
			  getCurrentView().startAnimation(dcScaleAnim);
			  break;
			  
		  case 3:
			  super.setCurrentTab(index);
			  getCurrentView().startAnimation(dcRotateAnim);
			  break;
			  
		  case 4:
			  super.setCurrentTab(index);
			  getCurrentView().startAnimation(dcAlphaAnim);
			  break;			   
		  default:
			  break;			  
          }      
        }
	

}
