/*
 * Draws a Square2 at a fixed depth on a GLSurfaceView. Either constructor creates the square. The
 * longer one also stores a key, a url list, sizes, a position and a mode. onSurfaceCreated sets GL
 * state and has the square load its texture. onSurfaceChanged sets a 45° perspective with a far
 * plane of 100, and each onDrawFrame clears the screen, moves 5 units into the screen and draws
 * the square.
 */
package ua.melrira.android.magazine.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ua.melrira.android.magazine.utils.MyLog;

public class GlRenderer2 implements GLSurfaceView.Renderer {

	private Context context;

	
	private Square2 square;
	private boolean isPhotoReady;
	private int preferredWidth;
	private int mWidth;
	private int mHeight;
	private String advertKey;
	private String[] url = new String[30];
	private int mSelectedPosition; 
	private int mMode;
	

	/**
	 * The square builds its vertex and texture buffers here; the texture itself waits for
	 * onSurfaceCreated, where a GL context exists.
	 */
	public GlRenderer2(Context context) {
		this.context = context; // For getting access to the resources
		this.square = new Square2();
	}	

	public GlRenderer2(Context context, String advertKey, String[] url, 
						int preferredWidth, int mWidth, int mHeight, 
						int mSelectedPosition, int mMode) {
		this.context = context; // For getting access to the resources
		this.square = new Square2();
		this.isPhotoReady = isPhotoReady;
		this.advertKey = advertKey;
		this.url = url;
		this.preferredWidth = preferredWidth;
		this.mWidth = mWidth;
		this.mHeight = mHeight;
		this.mSelectedPosition = mSelectedPosition;
		this.mMode = mMode;

		MyLog.v("GlRenderer: ", " --- 3");
	}	
	
	@Override
	public void onDrawFrame(GL10 gl) {
	       
	       gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	       
	       gl.glLoadIdentity();
	       
	       gl.glTranslatef(0.0f, 0.0f, -5.0f); // move into screen coordinates of GL
	       
	       square.draw(gl); 
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Clamping a zero height to 1 keeps the aspect ratio from dividing by zero.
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
	         gl.glDepthFunc(GL10.GL_LEQUAL);
	         gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST); 
		// The texture upload needs a current GL context, which holds inside this callback.
		square.loadGLTexture(gl, context);
	}
}
