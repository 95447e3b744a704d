/*
 * Swaps the base layout's player for a GLSurfaceView, which the base constructor obtains through
 * the overridden getTellalinPlayerView().
 */
package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.View;

import com.tellalin.sdk.utils.ViewIds;

public class GLPlayerLayout extends BaseAdLayout {
	/**
	 * This field has no initializer, so the value set during the base constructor survives
	 * subclass field initialisation.
	 */
	private SurfaceHolder surfaceHolder;

	public GLPlayerLayout(Context context) {
		super(context);
	}

	@Override
	public View getTellalinPlayerView() {
		GLSurfaceView glSurfaceView = new GLSurfaceView(context);
		surfaceHolder = glSurfaceView.getHolder();
		// The shared player id keeps the base layout's positioning rules anchored to this view.
		glSurfaceView.setId(ViewIds.PLAYER_VIEW_ID);
		return glSurfaceView;
	}

	@Override
	public SurfaceHolder getTellalinSurfaceholder() {
		// Null until getTellalinPlayerView() has run.
		return surfaceHolder;
	}

}
