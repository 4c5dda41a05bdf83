package com.valvotra.benteacher.entity;

import java.io.Serializable;

/**
 * 一个订单
 */
public class QiangDanInfo implements Serializable {

	private String id;
	private String img;
	private String kh;
	private String gy_time;
	private String money;
	private String g_ty;
	private String quan;
	private String str;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getKh() {
		return kh;
	}

	public void setKh(String kh) {
		this.kh = kh;
	}

	public String getGy_time() {
		return gy_time;
	}

	public void setGy_time(String gy_time) {
		this.gy_time = gy_time;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getG_ty() {
		return g_ty;
	}

	public void setG_ty(String g_ty) {
		this.g_ty = g_ty;
	}

	public String getQuan() {
		return quan;
	}

	public void setQuan(String quan) {
		this.quan = quan;
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
