/*
 * Plain holder of a title, description and image id, filled through its constructor.
 */
package com.melsadex.join.minibay.jsondata;

public class RecommendInfo {

	public String title;
	public String des;
	public int imgId;

	public RecommendInfo(String title, String des,int imgId) {
		this.title = title;
		this.des = des;
		this.imgId = imgId;
	}
}
