/*
 * Holds one task entry shown in a browse list as a Serializable bean: ids, provider contact,
 * service category, title, content, stop-time text, price and pay-way text, coordinates and a
 * state flag. setItemDistance(lat, lng) takes a given point and the stored latitude and longitude,
 * turns them into a distance in meters and stores it, so the coordinates must be set before it is
 * called. Three static comparators sort lists of items: sortDistance ascending by that stored
 * distance, sortPrice descending by the price parsed as a float, and sortTime ascending by the
 * stop-time text converted into minutes.
 */
package com.wellebex.dataitem;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 
 * @类名称：BrowseItem
 * @类描述： 浏览item的item
 *        <p>
 *        包括时间、标题、内容、付款方式、价格和任务的位置坐标
 *        </p>
 */
public class BrowseItem implements Serializable
{

    /**
     * Fixed serialization id; changing it makes instances serialized before the change fail to
     * deserialize.
     */
    private static final long serialVersionUID = 14575076072053092L;

    /**
     * 任务历程中任务id
     */
    private int id;

    /**
     * 任务id
     */
    private String Providerid;

    /**
     * 提供者userid
     */
    private String ruserid;

    /**
     * 提供者电话
     */
    private String rusermobile;

    /**
     * 服务类别
     */
    private String itemXS;

    /**
     * 任务title
     */
    private String itemTitle;

    /**
     * 任务content
     */
    private String itemContent;
    /**
     * 任务odTime
     */
    private String itemStoptime;

    /**
     * 任务mJulit
     */
    private double itemDistance;

    /**
     * 任务mPayWay
     */
    private String itemPayway;

    /**
     * 任务mPrice
     */
    private String itemPrice;

    /**
     * 提供纬度
     */
    private double latitude;

    /**
     * 提供经度
     */
    private double longitude;

    /**
     * Offset coordinates are only stored and returned here; setItemDistance ignores them and reads
     * latitude and longitude instead.
     */
    private double latitudeOffset;

    private double longitudeOffset;

    /**
     * 任务状态标志
     */
    private int itemState;

    /** 地球半径(m) */
    private final double EARTH_RADIUS = 6378137.0;

    /**
     * getRuserid()：获取用户id
     * 
     * @return 返回用户id
     */
    public String getRuserid()
    {
        return ruserid;
    }

    /**
     * 设置用户id
     * 
     * @param ruserid
     *            用户id
     */
    public void setRuserid(String ruserid)
    {
        this.ruserid = ruserid;
    }

    /**
     * getRusermobile()：获取用户电话
     * 
     * @return 返回用户电话号码
     */
    public String getRusermobile()
    {
        return rusermobile;
    }

    /**
     * 设置用户电话
     * 
     * @param rusermobile
     *            用户电话
     */
    public void setRusermobile(String rusermobile)
    {
        this.rusermobile = rusermobile;
    }

    /**
     * getProviderid()：获取提供者id
     * 
     * @return 返回提供者id
     */
    public String getProviderid()
    {
        return Providerid;
    }

    /**
     * 设置提供者id
     * 
     * @param providerid
     *            提供者id
     */
    public void setProviderid(String providerid)
    {
        Providerid = providerid;
    }

    /**
     * getId()：获取ID
     * 
     * @return 返回ID
     */
    public int getId()
    {
        return id;
    }

    /**
     * 设置ID
     * 
     * @param id
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * getItemTitle()：获取任务标题
     * 
     * @return 返回任务标题
     */
    public String getItemTitle()
    {
        return itemTitle;
    }

    /**
     * 设置任务标题
     * 
     * @param itemTitle
     *            标题
     */
    public void setItemTitle(String itemTitle)
    {
        this.itemTitle = itemTitle;
    }

    /**
     * getItemContent()：获取任务内容
     * 
     * @return 返回任务内容
     */
    public String getItemContent()
    {
        return itemContent;
    }

    /**
     * 设置任务内容
     * 
     * @param itemContent
     *            内容
     */
    public void setItemContent(String itemContent)
    {
        this.itemContent = itemContent;
    }

    /**
     * getItemDistance()：获取任务距离
     * 
     * @return 返回任务距离
     */
    public double getItemDistance()
    {
        return itemDistance;
    }

    /**
     * 设置任务距离
     * 
     * @param distance
     *            距离
     */
    public void setItemDistance(double distance)
    {
        // Stores the value as given, with no rounding; the two-argument overload computes and
        // overwrites this same field.
        this.itemDistance = distance;
    }

    /**
     * getItemPayway()：获取任务付款方式
     * 
     * @return 付款方式
     */
    public String getItemPayway()
    {
        return itemPayway;
    }

    /**
     * 设置任务付款方式
     * 
     * @param ItemPayway
     *            付款方式
     */
    public void setItemPayway(String ItemPayway)
    {
        itemPayway = ItemPayway;
    }

    /**
     * getItemState()：获取任务状态
     * 
     * @return 返回任务状态
     */
    public int getItemState()
    {
        return itemState;
    }

    /**
     * 设置任务状态
     * 
     * @param itemState
     *            任务状态
     */
    public void setItemState(int itemState)
    {
        this.itemState = itemState;
    }

    /**
     * getItemXS()：获取任务服务类别
     * 
     * @return 返回服务类别
     */
    public String getItemXS()
    {
        return itemXS;
    }

    /**
     * 设置任务服务类别
     * 
     * @param itemXS
     *            服务类别
     */
    public void setItemXS(String itemXS)
    {
        this.itemXS = itemXS;
    }

    /**
     * getLatitudeOffset()：获取用户使用offset纬度
     * 
     * @return 返回用户使用offset纬度
     */
    public double getLatitudeOffset()
    {
        return latitudeOffset;
    }

    /**
     * 设置用户使用offset纬度
     * 
     * @param latitudeOffset
     *            offset纬度
     */
    public void setLatitudeOffset(double latitudeOffset)
    {
        this.latitudeOffset = latitudeOffset;
    }

    /**
     * getLongitudeOffset()：获取用户使用offset经度
     * 
     * @return 返回用户使用offset经度
     */
    public double getLongitudeOffset()
    {
        return longitudeOffset;
    }

    /**
     * 设置用户使用offset经度
     * 
     * @param longitudeOffset
     *            offset经度
     */
    public void setLongitudeOffset(double longitudeOffset)
    {
        this.longitudeOffset = longitudeOffset;
    }

    /**
     * 设置当前用户与任务位置距离
     * 
     * @param lat1
     *            本地纬度
     * @param lng1
     *            本地经度
     */
    public void setItemDistance(double lat1, double lng1)
    {
        // Degrees are turned into radians because Math.sin, Math.cos and Math.asin work in
        // radians.
        double radLat1 = (lat1 * Math.PI / 180.0);
        double radLat2 = (getLatitude() * Math.PI / 180.0);
        // a is the latitude difference and b the longitude difference, both in radians; their
        // signs do not matter because each is halved, passed to sin and squared.
        double a = radLat1 - radLat2;
        double b = (lng1 - getLongitude()) * Math.PI / 180.0;
        // Haversine great-circle distance in meters on a sphere of EARTH_RADIUS: for two points
        // one degree of latitude apart on one meridian, a is about 0.0174533, sin(a/2) about
        // 0.0087265, and 2 * 6378137 * asin(0.0087265) gives about 111319.49.
        double distance = 2 * EARTH_RADIUS
                * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                        + Math.cos(radLat1) * Math.cos(radLat2)
                        * Math.pow(Math.sin(b / 2), 2)));
        // Rounds to two decimal places: 111319.4908 times 100 rounds to 11131949, and dividing by
        // 100.0 gives 111319.49.
        distance = Math.round(distance * 100) / 100.0;
        itemDistance = distance;
    }

    /**
     * 自定义比较器，用于对当前用户与任务位置距离排序比较
     */
    public static Comparator<BrowseItem> sortDistance = new Comparator<BrowseItem>()
    {

        @Override
        public int compare(BrowseItem t0, BrowseItem t1)
        {
            double dis1 = t0.getItemDistance();
            double dis2 = t1.getItemDistance();
            // Ascending order, so the nearest item comes first; equal distances return 0 and keep
            // their relative order under a stable sort such as Collections.sort.
            return dis1 > dis2 ? 1 : (dis1 < dis2 ? -1 : 0);
        }
    };

    /**
     * getItemPrice()：获取任务工资
     * 
     * @return 任务工资
     */
    public String getItemPrice()
    {
        return itemPrice;
    }

    /**
     * 设置任务工资
     * 
     * @param itemPrice
     *            工资
     */
    public void setItemPrice(String itemPrice)
    {
        this.itemPrice = itemPrice;
    }

    /**
     * 自定义比较器，按任务工资从高到低排序
     */
    public static Comparator<BrowseItem> sortPrice = new Comparator<BrowseItem>()
    {

        @Override
        public int compare(BrowseItem t0, BrowseItem t1)
        {
            // Prices are stored as text and parsed on every comparison; a null or non-numeric
            // price makes parseFloat throw and stops the sort.
            float price1 = Float.parseFloat(t0.getItemPrice());
            float price2 = Float.parseFloat(t1.getItemPrice());
            // Signs are reversed so the higher price comes first: "12.5" against "8" returns -1.
            return price1 > price2 ? -1 : (price1 < price2 ? 1 : 0);
        }
    };

    /**
     * getItemStoptime()：获取任务截止时间
     * 
     * @return 返回任务截止时间
     */
    public String getItemStoptime()
    {
        return itemStoptime;
    }

    /**
     * 设置任务截止时间
     * 
     * @param itemStoptime
     *            截止时间
     */
    public void setItemStoptime(String itemStoptime)
    {
        this.itemStoptime = itemStoptime;
    }

    /**
     * 自定义比较器，用于对任务截止时间排序
     */
    public static Comparator<BrowseItem> sortTime = new Comparator<BrowseItem>()
    {

        @Override
        public int compare(BrowseItem t0, BrowseItem t1)
        {
            String date1 = t0.getItemStoptime();
            String date2 = t1.getItemStoptime();
            // Both stop times are converted to minutes so that, for example, "1天" (1440) sorts
            // after "23小时" (1380).
            long time1 = getMin(date1);
            long time2 = getMin(date2);
            return time1 > time2 ? 1 : (time1 < time2 ? -1 : 0);
        }

        /**
         * 将"X天X小时X分"形式的剩余时间换算为分钟数
         */
        private long getMin(String str)
        {
            // Each marker's index is -1 when absent; the hour marker is two characters long, so
            // minute text after it starts at j + 2, not j + 1.
            int i = str.indexOf("天");
            int j = str.indexOf("小时");
            int k = str.indexOf("分");
            long min = 0;
            if (i > -1)
            {
                // Days are the number before the day marker, counted as 24 * 60 minutes each.
                min = Long.parseLong(str.substring(0, i).trim()) * 24 * 60;
            }
            if (j > -1)
            {
                if (i > -1)
                {
                    // With a day marker the hours lie between it and the hour marker; without one
                    // they start at the beginning of the string.
                    min += Long.parseLong(str.substring(i + 1, j).trim()) * 60;
                } else
                {
                    min += Long.parseLong(str.substring(0, j).trim()) * 60;
                }
            }
            if (k > -1)
            {
                if (i > -1)
                {
                    if (j > -1)
                    {
                        // Trace for "2天3小时15分": i = 1, j = 3, k = 7, giving 2 * 1440 + 3 * 60 + 15
                        // = 3075 minutes.
                        min += Long.parseLong(str.substring(j + 2, k).trim());
                    } else
                    {
                        min += Long
                                .parseLong(str.substring(i + 1, k).trim());
                    }

                } else if (j > -1)
                {
                    min += Long.parseLong(str.substring(j + 2, k).trim());
                } else
                {
                    // Only a minute marker: the whole prefix is the minute count, so "45分" gives
                    // 45.
                    min += Long.parseLong(str.substring(0, k).trim());
                }
            }
            // Text with none of the three markers counts as 0 minutes; a piece that is not a whole
            // number makes Long.parseLong throw.
            return min;
        }
    };

    /**
     * 返回纬度
     * 
     * @return latitude
     */
    public double getLatitude()
    {
        // Read together with getLongitude by setItemDistance as the item's own position, in
        // degrees.
        return latitude;
    }

    /**
     * 设置纬度
     * 
     * @param latitude
     *            the latitude to set
     */
    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }
}
