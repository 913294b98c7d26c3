/*
 * Shows a splash layout that fades in, then opens ACT_Main and closes itself. The back key is
 * consumed the whole time, so the screen can only be left when the animation ends.
 */
package com.elmera.ewater.activity;

import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.RelativeLayout;

import com.elmera.ewater.R;
import com.elmera.ewater.annotation.ViewInject;
import com.elmera.ewater.base.YiActivity;

public class ACT_Splash extends YiActivity {

	@ViewInject(R.id.rl_splash)
	RelativeLayout splashLayout;
	/**
	 * Fade length in milliseconds, so the main screen opens about 1.5 seconds after init.
	 */
	private static final int DURATION = 1500;
	@Override
    protected int getLayoutId() {
        return R.layout.act_splash;
    }

	@Override
	public void init() {
	    splashLayout.startAnimation(getAlphaAnimation(DURATION));
	}

	private Animation getAlphaAnimation(int time) {
        // Opacity rises from 0.1 to 1.0, so the layout is faintly visible at the start.
        Animation ani = new AlphaAnimation(0.1f, 1.0f);
        ani.setDuration(time);
        ani.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The next screen starts only when the fade ends, and finish removes the splash
                // from the back stack.
                startActivity(ACT_Main.class, ANIM_TYPE.RIGHT_IN);
                finish();
            }
        });
        return ani;
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Returning true consumes the back press; every other key goes to the default handling.
	    if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
