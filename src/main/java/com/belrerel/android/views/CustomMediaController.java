package com.belrerel.android.views;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.MediaController;

import com.belrerel.d2u.R;

/**
 * This class customizes the default media controls provided by Android SDK.
 *
 */
public class CustomMediaController extends MediaController
{
    public CustomMediaController(Context context)
    {
        // Wrapping the context applies the CustomMusicPlayer style to the controller's views.
        super(new ContextThemeWrapper(context, R.style.CustomMusicPlayer));
    }
   
    /**
     * Calls to plain hide() no longer dismiss the controller, so it stays on screen; only
     * hide(true) removes it.
     */
    @Override
    public void hide()
    {
        //Do nothing
    }
   
    
    
    /**
	 * Hides the controller only when explicitly allowed, since the
	 * no-argument hide() is disabled.
	 * 
	 * @param allowedToHide
	 *            If true, this method will forward the call to the parent
	 *            class, which will hide the media controller.
	 */
	public void hide(boolean allowedToHide) {
		if (allowedToHide) {
			super.hide();
		}
	}
}
