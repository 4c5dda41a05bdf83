package com.valvotra.benteacher.entity;

import java.io.Serializable;

/**
 * 任务池中的一个任务
 */
public class ListInfo2 implements Serializable {

	private String id;
	private String over;
	private String img;
	private String addtime;
	private String g_ty;
	private String money;
	private String state;
	private String bj;
	private String url;
	private String lift;
	private String s_ty;
	private String pca;
	private String g_nums;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOver() {
		return over;
	}

	public void setOver(String over) {
		this.over = over;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getG_ty() {
		return g_ty;
	}

	public void setG_ty(String g_ty) {
		this.g_ty = g_ty;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBj() {
		return bj;
	}

	public void setBj(String bj) {
		this.bj = bj;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLift() {
		return lift;
	}

	public void setLift(String lift) {
		this.lift = lift;
	}

	public String getS_ty() {
		return s_ty;
	}

	public void setS_ty(String s_ty) {
		this.s_ty = s_ty;
	}

	public String getPca() {
		return pca;
	}

	public void setPca(String pca) {
		this.pca = pca;
	}

	public String getG_nums() {
		return g_nums;
	}

	public void setG_nums(String g_nums) {
		this.g_nums = g_nums;
	}
}
