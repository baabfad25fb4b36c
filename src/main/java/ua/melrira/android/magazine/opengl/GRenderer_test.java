/*
 * Draws a textured quad from Square_test on a GLSurfaceView. onSurfaceCreated sets fixed GL state
 * and has the square load its texture. onSurfaceChanged builds a 45° perspective with a far plane
 * of 100. Each onDrawFrame clears the screen, moves the model 5 units into the screen and draws
 * the square.
 */
package ua.melrira.android.magazine.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GRenderer_test implements GLSurfaceView.Renderer   {
	private Context context;
	private Square_test square;

	private int mWidth;
	private int mHeight;

	public GRenderer_test(Context context, int mWidth, int mHeight) {
		this.context=context;
		
		this.mWidth=mWidth;
		this.mHeight=mHeight;
		square = new Square_test(this.mWidth, this.mHeight);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	    gl.glLoadIdentity();
	    gl.glTranslatef(0.0f, 0.0f, -5.0f);
		square.draw(gl); 
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// A zero height would divide by zero in the aspect ratio below, so it is clamped to 1.
		if(height == 0) { 
			height = 1;
		}

	    gl.glViewport(0, 0, width, height); 
	    gl.glMatrixMode(GL10.GL_PROJECTION); 
	    gl.glLoadIdentity(); 
	    GLU.gluPerspective(gl, 45.0f, (float)width / (float)height, 0.1f, 100.0f);
	 	gl.glMatrixMode(GL10.GL_MODELVIEW); 
	 	gl.glLoadIdentity(); 	

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	       gl.glEnable(GL10.GL_TEXTURE_2D);
	         gl.glShadeModel(GL10.GL_SMOOTH);
	         gl.glClearColor(0f, 0f, 0f, 0.5f);
	         gl.glClearDepthf(1.0f);
	         gl.glEnable(GL10.GL_DEPTH_TEST);
	         // With LEQUAL, a fragment at exactly the cleared depth of 1.0 still passes the depth
	         // test.
	         gl.glDepthFunc(GL10.GL_LEQUAL);
	         gl.glDisable(GL10.GL_DITHER);
	         gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST); 
		square.loadGLTexture(gl, context);
	}

}
