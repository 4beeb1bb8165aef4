/*
 * Part of the server stand-in (see TaskServer): the map offset of a position. Maps in China
 * are drawn in GCJ-02, which shifts WGS-84 positions by a known formula; outside China the
 * position stays as it is.
 */
package stub;

class Gcj02 {
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private static final double EARTH_RADIUS = 6378137.0;

	/** {lat, lng} in GCJ-02 for a WGS-84 position. */
	static double[] offset(double lat, double lng) {
		if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { lat, lng };
		}
		double x = lng - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ waves(x, y, 160.0, 320.0);
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ waves(x, x, 150.0, 300.0);
		double radLat = Math.toRadians(lat);
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = dLat * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * Math.PI);
		dLng = dLng * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lat + dLat, lng + dLng };
	}

	private static double waves(double x, double v, double c, double d) {
		double pi = Math.PI;
		return (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
				+ (20.0 * Math.sin(v * pi) + 40.0 * Math.sin(v / 3.0 * pi)) * 2.0 / 3.0
				+ (c * Math.sin(v / 12.0 * pi) + d * Math.sin(v * pi / 30.0)) * 2.0 / 3.0;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.sin(Math.toRadians(lat1 - lat2) / 2);
		double b = Math.sin(Math.toRadians(lng1 - lng2) / 2);
		double h = a * a + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * b * b;
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}
}
