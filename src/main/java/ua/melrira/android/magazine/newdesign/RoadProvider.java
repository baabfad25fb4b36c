package ua.melrira.android.magazine.newdesign;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import ua.melrira.android.magazine.utils.MyLog;

/**
 * A driving route between two points, as KML from the maps directions service.
 */
public class RoadProvider {

	/**
	 * The directions request from one point to the other, in degrees.
	 */
	public static String getUrl(double fromLat, double fromLon, double toLat, double toLon) {
		return String.format(Locale.US, "http://maps.google.com/maps?f=d&hl=ru&saddr=%f,%f&daddr=%f,%f&ie=UTF8&0&om=0&output=kml",
				fromLat, fromLon, toLat, toLon);
	}

	/**
	 * Reads the KML answer: the name and description of the route, the points of its line
	 * ("lon,lat[,alt]" separated by blanks) and its placemarks. An unreadable answer gives an
	 * empty road.
	 */
	public static Road getRoute(InputStream is) {
		Road road = new Road();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			road.mName = text(doc.getDocumentElement(), "name");
			road.mDescription = text(doc.getDocumentElement(), "description");
			ArrayList<Point> points = new ArrayList<Point>();
			NodeList placemarks = doc.getElementsByTagName("Placemark");
			for (int i = 0; i < placemarks.getLength(); i++) {
				Element placemark = (Element) placemarks.item(i);
				String coordinates = text(placemark, "coordinates").trim();
				if (placemark.getElementsByTagName("LineString").getLength() > 0) {
					String[] items = coordinates.split("\\s+");
					road.mRoute = new double[items.length][];
					for (int j = 0; j < items.length; j++) {
						String[] lonLat = items[j].split(",");
						road.mRoute[j] = new double[] { Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1]) };
					}
				} else if (coordinates.length() > 0) {
					String[] lonLat = coordinates.split(",");
					Point point = new Point();
					point.mName = text(placemark, "name");
					point.mDescription = text(placemark, "description");
					point.mLongitude = Double.parseDouble(lonLat[0]);
					point.mLatitude = Double.parseDouble(lonLat[1]);
					points.add(point);
				}
			}
			road.mPoints = points.toArray(new Point[points.size()]);
		} catch (Exception e) {
			MyLog.v(RoadProvider.class.getName(), "---- getRoute: " + e);
		}
		return road;
	}

	/**
	 * The text of the first element named tag inside parent, or "".
	 */
	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
	}
}
