/*
 * Carries one task-list entry as plain strings so it can be passed between Android components
 * through a Parcel: name, content, list id, pay amount, publish time, time left, statuses,
 * provider user id, taskacuserid, pay way, mobile number, user name, distance, coordinates and an
 * over flag. writeToParcel writes all seventeen fields in one fixed order and
 * CREATOR.createFromParcel reads them back in that same order, because a Parcel holds values by
 * position, not by name. A field added to one list must be added at the same position in the
 * other, or every later field is read into the wrong member.
 */
package com.wellebex.dataitem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is a String, amounts and coordinates included; nothing here parses or checks them.
 */
public class TaskInfo implements Parcelable
{
    /*
     * 任务列表信息
     */

    private String taskname;

    private String taskcontent;

    private String tasklid;

    private String taskpaymoney;

    private String taskpubtime;

    /**
     * Declared after taskpubtime but written to the parcel fourth, right after tasklid; the parcel
     * order, not the declaration order, is the one both methods must share.
     */
    private String lefttime;

    private String taskstatus;

    private String taskacuserid;

    private String taskprovideruserid;

    private String payway;

    private String mobile;

    private String username;

    private String m_status;

    /**
     * Distance kept as text, unlike the double distance in BrowseItem; no code here computes it.
     */
    private String juli;

    /**
     * Coordinates are text; the parcel writes jindu before weidu, and createFromParcel must read
     * them in that order too.
     */
    private String jindu;

    private String weidu;

    /**
     * The only field with a default: a new TaskInfo returns an empty string from getOver while
     * every other getter returns null until set.
     */
    private String Over = "";

    /**
     * getTasklid()：获取任务列表id
     * 
     * @return 任务列表id
     */
    public String getTasklid()
    {
        return tasklid;
    }

    /**
     * 设置任务列表id
     * 
     * @param tasklid
     *            id
     */
    public void setTasklid(String tasklid)
    {
        this.tasklid = tasklid;
    }

    /**
     * getTaskname()：获取任务名字
     * 
     * @return 任务名字
     */
    public String getTaskname()
    {
        return taskname;
    }

    /**
     * 设置任务名字
     * 
     * @param taskname
     *            任务名字
     */
    public void setTaskname(String taskname)
    {
        this.taskname = taskname;
    }

    /**
     * getTaskcontent()：获取任务内容
     * 
     * @return 任务内容
     */
    public String getTaskcontent()
    {
        return taskcontent;
    }

    /**
     * 设置任务内容
     * 
     * @param taskcontent
     *            任务内容
     */
    public void setTaskcontent(String taskcontent)
    {
        this.taskcontent = taskcontent;
    }

    /**
     * getTaskpubtime()：获取任务发布时间
     * 
     * @return 返回任务发布时间
     */
    public String getTaskpubtime()
    {
        return taskpubtime;
    }

    /**
     * 设置任务发布时间
     * 
     * @param taskpubtime
     *            任务发布时间
     */
    public void setTaskpubtime(String taskpubtime)
    {
        this.taskpubtime = taskpubtime;
    }

    /**
     * getTaskpaymoney()：获取任务报酬
     * 
     * @return 任务报酬
     */
    public String getTaskpaymoney()
    {
        return taskpaymoney;
    }

    /**
     * 设置任务报酬
     * 
     * @param taskpaymoney
     *            任务报酬
     */
    public void setTaskpaymoney(String taskpaymoney)
    {
        this.taskpaymoney = taskpaymoney;
    }

    /**
     * getTaskacuserid()：获取taskacuserid
     * 
     * @return taskacuserid
     */
    public String getTaskacuserid()
    {
        return taskacuserid;
    }

    /**
     * 设置taskacuserid
     * 
     * @param taskacuserid
     *            taskacuserid
     */
    public void setTaskacuserid(String taskacuserid)
    {
        this.taskacuserid = taskacuserid;
    }

    /**
     * getTaskprovideruserid()：获取任务提供者用户id
     * 
     * @return 用户id
     */
    public String getTaskprovideruserid()
    {
        return taskprovideruserid;
    }

    /**
     * 设置任务提供者用户id
     * 
     * @param taskprovideruserid
     *            用户id
     */
    public void setTaskprovideruserid(String taskprovideruserid)
    {
        this.taskprovideruserid = taskprovideruserid;
    }

    /**
     * getOver()：获取任务是否过时
     * 
     * @return 任务是否过时
     */
    public String getOver()
    {
        return Over;
    }

    /**
     * 设置任务是否过时
     * 
     * @param Over
     *            任务是否过时
     */
    public void setOver(String Over)
    {
        // Null is accepted here and survives a parcel round trip, replacing the empty-string
        // default.
        this.Over = Over;
    }

    /**
     * getMobile()：获取任务发布者手机号
     * 
     * @return 返回任务发布者手机号
     */
    public String getMobile()
    {
        return mobile;
    }

    /**
     * 设置任务发布者手机号
     * 
     * @param mobile
     *            手机号
     */
    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    /**
     * getPayway()：获取支付方式
     * 
     * @return 支付方式
     */
    public String getPayway()
    {
        return payway;
    }

    /**
     * 设置支付方式
     * 
     * @param payway
     *            支付方式
     */
    public void setPayway(String payway)
    {
        this.payway = payway;
    }

    /**
     * getJuli()：获取任务距离
     * 
     * @return 返回任务距离
     */
    public String getJuli()
    {
        return juli;
    }

    /**
     * 设置任务距离
     * 
     * @param juli
     *            距离
     */
    public void setJuli(String juli)
    {
        this.juli = juli;
    }


    /**
     * getM_status()：获取任务发布状态
     * 
     * @return 返回任务发布状态
     */
    public String getM_status()
    {
        return m_status;
    }

    /**
     * 设置任务发布状态
     * 
     * @param m_status
     *            发布状态
     */
    public void setM_status(String m_status)
    {
        this.m_status = m_status;
    }

    /**
     * getTaskstatus()：获取任务状态
     * 
     * @return 返回任务状态
     */
    public String getTaskstatus()
    {
        return taskstatus;
    }

    /**
     * 设置任务状态
     * 
     * @param taskstatus
     *            任务状态
     */
    public void setTaskstatus(String taskstatus)
    {
        this.taskstatus = taskstatus;
    }

    /**
     * getLefttime()：获取任务剩余时间
     * 
     * @return 返回任务剩余时间
     */
    public String getLefttime()
    {
        return lefttime;
    }

    /**
     * 设置任务剩余时间
     * 
     * @param lefttime
     *            剩余时间
     */
    public void setLefttime(String lefttime)
    {
        this.lefttime = lefttime;
    }
    
   

    /** 
     * 返回username 
     * @return username 
     */
    public String getUsername()
    {
        return username;
    }

    /** 
     * 设置username 
     * @param username the username to set 
     */
    public void setUsername(String username)
    {
        this.username = username;
    }

    /**
     * getJindu()：获取经度
     * 
     * @return 经度
     */
    public String getJindu()
    {
        return jindu;
    }

    /**
     * 设置经度
     * 
     * @param jindu
     */
    public void setJindu(String jindu)
    {
        this.jindu = jindu;
    }

    /**
     * getWeidu()：获取纬度
     * 
     * @return 纬度
     */
    public String getWeidu()
    {
        return weidu;
    }

    /**
     * 设置纬度
     * 
     * @param weidu
     */
    public void setWeidu(String weidu)
    {
        this.weidu = weidu;
    }
    
    /**
     * Android looks up this public static final field named CREATOR when unparceling, so it must
     * keep this name and these modifiers.
     */
    public static final Parcelable.Creator<TaskInfo> CREATOR = new Parcelable.Creator<TaskInfo>()
    {
        @Override
        public TaskInfo createFromParcel(Parcel source)
        {
            // Uses the implicit no-argument constructor, so Over holds its empty default until it
            // is overwritten from the parcel.
            TaskInfo item = new TaskInfo();
            // Reads in exactly the order of writeToParcel; note that lefttime comes fourth and
            // taskpaymoney fifth, unlike the declaration order.
            item.taskname = source.readString();
            item.taskcontent = source.readString();
            item.tasklid = source.readString();
            item.lefttime = source.readString();
            item.taskpaymoney = source.readString();
            item.taskstatus = source.readString();
            item.taskprovideruserid = source.readString();
            item.taskacuserid = source.readString();
            item.payway = source.readString();
            item.m_status = source.readString();
            item.jindu = source.readString();
            item.weidu = source.readString();
            item.mobile = source.readString();
            item.taskpubtime = source.readString();
            item.username = source.readString();
            item.juli = source.readString();
            // Over is read last because it is written last.
            item.Over = source.readString();
            return item;
        }

        @Override
        public TaskInfo[] newArray(int size)
        {
            // Returns an array of the requested size with every slot null.
            return new TaskInfo[size];
        }

    };

    @Override
    public int describeContents()
    {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeString accepts null and readString returns null for it, so unset fields survive the
        // round trip as null.
        dest.writeString(taskname);
        dest.writeString(taskcontent);
        dest.writeString(tasklid);
        dest.writeString(lefttime);
        dest.writeString(taskpaymoney);
        dest.writeString(taskstatus);
        dest.writeString(taskprovideruserid);
        dest.writeString(taskacuserid);
        dest.writeString(payway);
        dest.writeString(m_status);
        dest.writeString(jindu);
        dest.writeString(weidu);
        dest.writeString(mobile);
        dest.writeString(taskpubtime);
        dest.writeString(username);
        dest.writeString(juli);
        // Last value written; it must stay last to match the final read in createFromParcel.
        dest.writeString(Over);
    }
}
