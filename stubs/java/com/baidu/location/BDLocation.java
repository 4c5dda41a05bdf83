// Stand-in for a located address of the outside library com.baidu.location (BDLocation).
package com.baidu.location;

public class BDLocation {

	private String province, city, district;

	BDLocation(String province, String city, String district) {
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
