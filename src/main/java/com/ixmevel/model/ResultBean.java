/*
 * Bundles a reply's event, command and QID with its list of DataBean records. The setter keeps the
 * list it is given, and the list stays null until it is set.
 */
package com.ixmevel.model;

import java.util.List;

public class ResultBean {
	private String Event;
	private String Command;
	private String QID;
	private List<DataBean> dataBeans;
	public String getEvent() {
		return Event;
	}
	public void setEvent(String event) {
		Event = event;
	}
	public String getCommand() {
		return Command;
	}
	public void setCommand(String command) {
		Command = command;
	}
	public List<DataBean> getDataBeans() {
		return dataBeans;
	}
	public void setDataBeans(List<DataBean> dataBeans) {
		this.dataBeans = dataBeans;
	}
	public String getQID() {
		return QID;
	}
	public void setQID(String qID) {
		QID = qID;
	}
	
}
