/*
 * Transparent layout that takes focus so it can catch the Back key release before the input method
 * does and pass it to an overridable hook.
 */
package com.tellalin.overlay;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class BackKeyLayout extends RelativeLayout
{
	public BackKeyLayout( Context context)
    {
        super(context);
        // Without touch-mode focusability the requestFocus call below would fail and no key events
        // would arrive here.
        this.setFocusableInTouchMode(true);
        this.setBackgroundColor(getResources().getColor(
                android.R.color.transparent));
        requestFocus();
    }
    
    protected boolean handleBackPress() 
    {
        return false;
    }
    
    @Override
    public boolean dispatchKeyEventPreIme(final KeyEvent event) 
    {
	if (event.getAction() == KeyEvent.ACTION_UP) 
	    {
	        switch (event.getKeyCode())
	        {
	        	case KeyEvent.KEYCODE_BACK:
	        		// The default false leaves the release unconsumed, so normal dispatch
	        		// continues.
	        		return handleBackPress();
	        }
	    }
        return super.dispatchKeyEventPreIme(event);
    }
}
