/*
 * Part of the server stand-in (see TaskServer): the reverse geocoder the app asks at
 * maps.google.com. It knows a small table of districts and names the nearest one within
 * RANGE of the position, in the geocoder's JSON shape; elsewhere it finds nothing.
 */
package stub;

class Geocoder {
	static final double RANGE = 20000;
	/** province, city, district, road, latitude, longitude */
	private static final Object[][] DISTRICTS = {
		{ "浙江省", "嘉兴市", "南湖区", "中山东路", 30.7476, 120.7555 },
		{ "浙江省", "杭州市", "西湖区", "文三路", 30.2741, 120.1551 },
		{ "上海市", "上海市", "黄浦区", "南京东路", 31.2304, 121.4737 },
		{ "北京市", "北京市", "东城区", "东长安街", 39.9042, 116.4074 },
		{ "广东省", "广州市", "天河区", "天河路", 23.1291, 113.3612 },
	};

	/** latlng is "lat,lng". */
	static String reverse(String latlng) {
		Object[] found = null;
		try {
			String[] ll = latlng.split(",");
			double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
			double best = RANGE;
			for (Object[] d : DISTRICTS) {
				double m = Gcj02.distance(lat, lng, (Double) d[4], (Double) d[5]);
				if (m <= best) {
					best = m;
					found = d;
				}
			}
		} catch (RuntimeException e) {
			// an unreadable position finds nothing
		}
		if (found == null) {
			return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
		}
		return "{\"results\":[{\"address_components\":[" + component(found[3], "\"route\"") + ","
				+ component(found[2], "\"sublocality\",\"political\"") + ","
				+ component(found[1], "\"locality\",\"political\"") + ","
				+ component(found[0], "\"administrative_area_level_1\",\"political\"") + ","
				+ component("中国", "\"country\",\"political\"") + "]}],\"status\":\"OK\"}";
	}

	private static String component(Object name, String types) {
		return "{\"long_name\":\"" + name + "\",\"short_name\":\"" + name + "\",\"types\":[" + types + "]}";
	}
}
