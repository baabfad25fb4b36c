package ua.melrira.android.magazine.opengl;

/**
 * Test quad of GRenderer_test: the hourglass-textured square of Square2. The view size is kept
 * for the test renderer's calls only.
 */
public class Square_test extends Square2 {

	public Square_test(int mWidth, int mHeight) {
		super();
		this.mWidth = mWidth;
		this.mHeight = mHeight;
	}
}
