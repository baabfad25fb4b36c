/*
 * Turns a source constant into a new DataProvider on each call; every value except SOURCE_INET
 * yields the assets provider.
 */
package ua.melrira.android.magazine.data.provider;

public class DataProviderFactory {
	public static final int SOURCE_ASSETS = 1, SOURCE_SD = 2, SOURCE_INET = 3;
	
	public static DataProvider getProvider(int source) {
		switch (source) {
		case SOURCE_ASSETS: return new AssetsDataProvider(); 
		case SOURCE_INET: return new InetDataProvider();
		default: return new AssetsDataProvider(); 
		}
	}
}
