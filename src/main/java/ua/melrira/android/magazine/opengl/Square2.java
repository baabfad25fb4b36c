/*
 * Holds a quad with corners at ±1 in X and Y, stored as a four-vertex triangle strip with matching
 * texture coordinates, plus one GL texture to draw on it. The constructor copies both arrays into
 * direct, native-order float buffers for the GL pointer calls. A load method must then run on the
 * GL thread to create and fill textures[0] before draw binds it. Both load methods upload the
 * hourglass drawable. loadGLTexture2 also stores the caller's settings and marks photo slot 0 as
 * ready.
 */
package ua.melrira.android.magazine.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.os.AsyncTask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import ua.melrira.android.magazine.R;
import ua.melrira.android.magazine.utils.MyLog;

public class Square2 {

	final String TAG = "Square";

	/**
	 * Ready flags indexed by photo position, with room for 30.
	 */
	boolean[] isPhotoReady = new boolean[30];
	
	private FloatBuffer vertexBuffer;  // buffer holding the vertices 
	/**
	 * The order bottom-left, top-left, bottom-right, top-right makes two triangles when drawn as a
	 * strip.
	 */
	private float vertices[] = {

	        -1.0f, -1.0f,  0.0f,  		// V1 - bottom left
	        -1.0f, 1.0f,  0.0f,			// V2 - top left
	        1.0f, -1.0f,  0.0f,			// V3 - bottom right
	        1.0f, 1.0f,  0.0f			// V4 - top right
	       };	
	
	private FloatBuffer textureBuffer; // buffer holding the texture coordinates 
	/**
	 * The top-left vertex gets t = 0, which is where the bitmap's first row is uploaded, so the
	 * image appears upright.
	 */
	private float texture[] = { 	            

	        // Mapping coordinates for the vertices

	        0.0f, 1.0f,
	        0.0f, 0.0f,
	        1.0f, 1.0f,
	        1.0f, 0.0f
	  };
	
	/**
	 * Holds the GL texture name filled in by glGenTextures.
	 */
	private int[] textures = new int[1]; 
	
	private int[] textureIDs = new int[1];	
	
	// Android system values
	String mAdvertKey;
	String[] mUrl = new String[30];
	int mPrefWidth;
	int mWidth;
    int mSelectedPosition;
    int mMode;

	
	// OpenGL
	GL10 glX;
    
    
    AsyncTask<Integer, Integer, Boolean> imageLoaderTask;

    int mHeight;
	 
    public Square2() {
    	    // Each float takes 4 bytes, so the 12 vertex floats need 48 bytes.
    	    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
    	    byteBuffer.order(ByteOrder.nativeOrder());
    	    vertexBuffer = byteBuffer.asFloatBuffer();
    	    vertexBuffer.put(vertices);
    	    // Rewinding after put makes GL read from the first element.
    	    vertexBuffer.position(0);

    		byteBuffer = ByteBuffer.allocateDirect(texture.length * 4);
    		byteBuffer.order(ByteOrder.nativeOrder());
    		textureBuffer = byteBuffer.asFloatBuffer();
    		textureBuffer.put(texture);
    		textureBuffer.position(0);

    }	    

	public void loadGLTexture(GL10 gl, Context context) {
    	MyLog.v(TAG + ": ", " --- loadGLTexture 1");

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.hourglass);
		
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

		// Nearest filter for minification, linear for magnification

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST); 
		// Minification uses GL_NEAREST and magnification uses GL_LINEAR.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);         
		
		// Use Android GLUtils to specify a two-dimensional texture image from our bitmap 

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0); 

		// Clean up
		
		bitmap.recycle(); 

} //loadGLTexture(GL10)

	
	 /**
	  * Returns before creating any texture if url is null or empty, so textures[0] stays at its
	  * initial 0.
	  */
	 public void loadGLTexture2(GL10 gl, Context context,
	 			String advertKey, String[] url, 
						int prefWidth, int mWidth, int mHeight, 
						int mSelectedPosition, int mMode) {
		MyLog.v(TAG + ": ", " --- loadGLTexture 1");
		glX = gl;
		mAdvertKey = advertKey;
		mUrl = url;
		mPrefWidth = prefWidth;
		this.mWidth = mWidth;
		this.mHeight = mHeight;
		this.mSelectedPosition = mSelectedPosition;
		this.mMode = mMode;

		if ((mUrl == null)||(mUrl.length <= 0)) return;
		MyLog.v(TAG + ": ", " --- loadGLTexture, mUrl.length=" + mUrl.length);
		
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

		// Nearest filter for minification, linear for magnification

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST); 
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);         
			
		// Marks one slot not ready for each url entry before the upload below.
		for (int i=0; i<url.length; i++) {
			isPhotoReady[i] = false;
		}
		
		final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),R.drawable.hourglass);
		if (bmp == null) {
			MyLog.v("Square", "readBitmapToPhotoArray2: ! bitmap = null");
		}
		MyLog.v("Square", "readBitmapToPhotoArray2: bitmap adjusted, ! position=0");
	 	
	 	GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0); 
		// Only slot 0 is marked ready.
		isPhotoReady[0] = true;

	 	// texImage2D copies the pixels into GL, so the bitmap can be recycled right away.
	 	bmp.recycle(); 

} //loadGLTexture2
	
	 
	public void draw(GL10 gl) { 
		// Binds the texture loaded earlier; draw must follow a load method.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		// Enable the vertex and texture coordinate arrays for rendering.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		gl.glFrontFace(GL10.GL_CW);	// Specifies whether polygons with clockwise vertices are front-facing.
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer); // Point to our texture buffer 
		// 12 floats divided by 3 gives 4 vertices, which the strip turns into two triangles.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertices.length / 3); 
		
		// Disabling the arrays again restores the client state for any later drawing.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}  

}
