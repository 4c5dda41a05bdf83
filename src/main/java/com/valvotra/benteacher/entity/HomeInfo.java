package com.valvotra.benteacher.entity;

import java.io.Serializable;

/**
 * 轮播图：图片路径、图片地址和点击后打开的链接
 */
public class HomeInfo implements Serializable {

	private String img;
	private String url;
	private String dz_url;

	public HomeInfo(String img, String url, String dz_url) {
		this.img = img;
		this.url = url;
		this.dz_url = dz_url;
	}

	public String getImg() {
		return img;
	}

	public String getDz_url() {
		return dz_url;
	}
}
