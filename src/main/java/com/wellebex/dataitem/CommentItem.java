/*
 * Holds one comment as strings: its text, the sender's id and name, the comment id, the task id
 * and the insert time. CommentAdaptor shows the text, the name and the time.
 */
package com.wellebex.dataitem;

/**
 * 任务的一条留言
 */
public class CommentItem {
	private String des;
	private String sendusername;
	private String id;
	private String insetttime;
	private String taskid;
	private String senduserid;

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getSendusername() {
		return sendusername;
	}

	public void setSendusername(String sendusername) {
		this.sendusername = sendusername;
	}

	/**
	 * id, taskid and senduserid have setters but no getters, so nothing outside this class reads
	 * them.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getInsetttime() {
		return insetttime;
	}

	public void setInsetttime(String insetttime) {
		this.insetttime = insetttime;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public void setSenduserid(String senduserid) {
		this.senduserid = senduserid;
	}
}
