/*
 * String constants for the app's network layer: relative query strings of the form
 * '?mod=...&act=...' that AmyRequest.get and post prefix with MyApplication.API_URL, absolute http
 * URLs that those methods leave unchanged, system-setting names, and cache key names. Nothing here
 * is computed. Callers pick a constant and either hand it to AmyRequest, which adds the base URL
 * and parameters, or use it as a plain key.
 */
package com.valvotra.benteacher.net;

/**
 * 请求接口地址及缓存键
 * 
 */
public class CacheUtil {
	
	/****************
	 * 接口
	 * 
	 */
	
	//****************登录模块开始*********************
	public static final String reset_password = "?mod=User&act=reset_password";//找回密码

	/**
	 * Each relative path already contains '?', so a GET submit joins further parameters with '&'.
	 * For example, get(set_doctor_zhiyeyishicode) plus param("code","7") ends in
	 * '?mod=User&act=save_zhiyeyishicode&code=7', given a non-empty API_URL.
	 */
	public static final String set_doctor_zhiyeyishicode = "?mod=User&act=save_zhiyeyishicode";//保存执业医师编号
	public static final String set_doctor_avatar = "?mod=User&act=upload_face";
	public static final String set_doctor_certificatenum = "待写接口  doctor_certificatenum";
	public static final String set_doctor_speciality = "待写接口  doctor_speciality";
	public static final String set_doctor_hospitalname = "待写接口  doctor_hospitalname";
	/**
	 * Several set_ constants map to acts named save_. The act string, not the constant's name, is
	 * what reaches the server.
	 */
	public static final String set_doctor_keshiphone = "?mod=User&act=save_keshiphone";//设置科室电话
	public static final String set_doctor_roomname = "待写接口  doctor_roomname";
	public static final String set_doctor_email = "待写接口 doctor_email";
	public static final String set_doctor_sex = "待写接口  doctor_sex";
	public static final String set_doctor_resume = "待写接口  doctor_resume";
	
	public static final String get_bangninshengqian = "?mod=User&act=get_bangninshengqian";//获得帮你省钱的url
	public static final String set_jiahao = "待写接口  set_jiahao";//设置加号
	/**
	 * get_doctor_jiahao and save_doctor_jiahao differ only in the verb of the act. The same holds
	 * for jiahaosetting, systemsetting and the haoyoushenqing messages, where delete_ is a third
	 * verb. It does not hold for jibenbingqing, whose save act is spelled save_jiben_bingqing.
	 */
	public static final String get_doctor_jiahao = "?mod=User&act=get_doctor_jiahao";//获得加号
	public static final String save_doctor_jiahao = "?mod=User&act=save_doctor_jiahao";//保存加号
	//****************个人模块开始*********************
	public static final String logout = "待写接口logout";//退出登录
	/**
	 * The read act is 'mineinfo' while its save counterpart is 'save_mine_info', so neither act
	 * can be derived from the other.
	 */
	public static final String get_mine_info = "?mod=User&act=mineinfo";//获得个人信息
	public static final String save_mine_info = "?mod=User&act=save_mine_info";//保存个人信息
	
	/**
	 * register, login, send_register_code and SEND_SMS_CODE use mod=Oauth. The hospital, keshi,
	 * guide and operation-instruction lists and get_all_areanew use mod=Public. Every other
	 * relative path in this class uses mod=User.
	 */
	public static final String register = "?mod=Oauth&act=registerMobile";//注册
	public static final String get_zhiliaozhinan_list_page = "?mod=Public&act=get_zhiliaozhinan_list_page";//指南列表
	public static final String get_caozuoshuoming_list_page = "?mod=Public&act=get_caozuoshuoming_list_page";//获取功能操作说明列表
	public static final String login = "?mod=Oauth&act=authorize";//登录
	public static final String get_hospital = "?mod=Public&act=getHospital";//医院列表
	public static final String get_keshi = "?mod=Public&act=getKeshi";//科室列表
	public static final String get_jibenbingqing = "?mod=User&act=get_jibenbingqing";//获取基本病情
	public static final String save_jiben_bingqing = "?mod=User&act=save_jiben_bingqing";//保存基本病情
	public static final String save_dorenzheng = "?mod=User&act=save_dorenzheng";//申请认证
	public static final String get_jiahaosetting = "?mod=User&act=get_jiahaosetting";//获取收费设置
	public static final String save_jiahaosetting = "?mod=User&act=save_jiahaosetting";//保存收费设置
	public static final String get_message_doctor_haoyoushenqing = "?mod=User&act=get_message_doctor_haoyoushenqing";//消息
	public static final String save_message_doctor_haoyoushenqing = "?mod=User&act=save_message_doctor_haoyoushenqing";//处理申请

	public static final String html_aboutus = "http://biz.medapp.example/aboutus.html";//关于我们
	public static final String html_mianzeshengming = "http://www.medapp.example/mianzeshengming.html";//免责声明
	public static final String html_yonghuxieyi = "http://biz.medapp.example/yishengxieyi.html";//用户协议

	public static final String send_register_code = "?mod=Oauth&act=send_register_code";//发送短信推送

	public static final String get_invite_code = "?mod=User&act=get_invite_code";//获取邀请码
	public static final String SEND_SMS_CODE = "?mod=Oauth&act=send_sms_code";//发送短信验证码
	
	
	public static final String get_systemsetting = "?mod=User&act=get_systemsetting";//获取系统设置设置
	public static final String save_systemsetting = "?mod=User&act=save_systemsetting";//保存系统设置
	public static final String delete_message_doctor_haoyoushenqing= "?mod=User&act=delete_message_doctor_haoyoushenqing";
	public static final String get_version_info = "待写接口  get_version_info";//获取最新版本
	public static final String download_apk_url = "http://www.medapp.example/patient.user.app.apk";//下载最新 针对用户的是user的app
	/**
	 * The constant's name ends in 'new', but the act sent is get_all_area.
	 */
	public static final String get_all_areanew = "?mod=Public&act=get_all_area";//获得全部地区


	public static final String showinfo = "http://biz.medapp.example/wap.php?g=Wap&c=Show&";
	// 推荐好友
	public static final String add_friend = "?mod=User&act=add_friend";//添加好友
	// 我的客户
	public static final String get_my_doctor_list = "?mod=User&act=get_my_doctor_list";//我的客户列表

	//****************分类模块开始*********************

	public static final String get_huanzhe_list_by_sirendoctor = "?mod=User&act=get_huanzhe_list_by_sirendoctor";//我的客户列表
	/**
	 * The three get_huanzhe_list_by_ variants are separate acts. Choosing the wrong constant calls
	 * a different server action, and nothing on the client side checks the choice.
	 */
	public static final String get_huanzhe_list_by_guanzhudoctor = "?mod=User&act=get_huanzhe_list_by_guanzhudoctor";//我的关注列表
	public static final String get_huanzhe_list_by_sirendoctor_name = "?mod=User&act=get_huanzhe_list_by_sirendoctor_name";//根据患者姓名，进行查询
	
	public static final String search_by_area_doctor = "?mod=User&act=search_by_area_doctor";

	public static final String save_is_fenlei_doctor = "?mod=User&act=save_is_fenlei_doctor";//保存分类设置
	public static final String save_is_jianchaxiang = "?mod=User&act=save_is_jianchaxiang";//保存检查项
	public static final String get_jianchaxiang_list = "?mod=User&act=get_jianchaxiang_list";//获取检查项
	public static final String save_is_shujufenxizu = "?mod=User&act=save_is_shujufenxizu";//保存数据分析组
	public static final String get_qushitu_big_class_in_show = "?mod=User&act=get_qushitu_big_class_in_show";//获取需要显示的大分类

	public static final String save_qushitu_shenhe_doctor = "?mod=User&act=save_qushitu_shenhe_doctor";
	public static final String get_yaopin_shengongneng_all = "?mod=User&act=get_yaopin_shengongneng_all";
	
	public static final String get_qushitu_big_class = "?mod=User&act=get_qushitu_big_class";
	public static final String get_jianchadan = "?mod=User&act=get_jianchadan";
	public static final String get_jianchadan_doctor = "?mod=User&act=get_jianchadan_doctor";

	/**
	 * The get_jianchadan family differs only by suffix (_doctor, _by_ctime, _see, _all_doctor).
	 * Each suffix is part of its own act value, so every constant names a distinct action.
	 */
	public static final String get_jianchadan_by_ctime = "?mod=User&act=get_jianchadan_by_ctime";
	public static final String get_jianchadan_by_ctime_doctor = "?mod=User&act=get_jianchadan_by_ctime_doctor";
	public static final String get_jianchadan_by_ctime_doctor_see = "?mod=User&act=get_jianchadan_by_ctime_doctor_see";

	public static final String get_jianchadan_all_doctor = "?mod=User&act=get_jianchadan_all_doctor";
	public static final String get_jianchadan_by_ctime_all_doctor = "?mod=User&act=get_jianchadan_by_ctime_all_doctor";
	public static final String add_doctor_suifang_jianchadan = "?mod=User&act=add_doctor_suifang_jianchadan";
	

	public static final String get_jianchadan_qushitu_data = "?mod=User&act=get_jianchadan_qushitu_data";

	public static final String save_is_jianchaxiang_shenzang = "?mod=User&act=save_is_jianchaxiang_shenzang";
	
	/**
	 * The suifang, bingli, shenzang and otherjibing checklist queries each have their own act.
	 * Only shenzang and otherjibing also have save_is_ counterparts.
	 */
	public static final String get_jianchaxiang_suifang_list = "?mod=User&act=get_jianchaxiang_suifang_list";
	public static final String get_jianchaxiang_bingli_list = "?mod=User&act=get_jianchaxiang_bingli_list";
	public static final String get_jianchaxiang_shenzang_list = "?mod=User&act=get_jianchaxiang_shenzang_list";

	public static final String save_is_jianchaxiang_otherjibing = "?mod=User&act=save_is_jianchaxiang_otherjibing";
	public static final String get_jianchaxiang_otherjibing_list = "?mod=User&act=get_jianchaxiang_otherjibing_list";

	public static final String get_doctor_wenxian = "?mod=User&act=get_doctor_wenxian";
	public static final String add_doctor_wenxian = "?mod=User&act=add_doctor_wenxian";
	

	public static final String get_message_doctor_info_news = "?mod=User&act=get_message_doctor_info_news";
	
	//****************系统设置模块开始*********************
	
	public static final String enable_systemsetting_type_is_qinghuizhen = "is_qinghuizhen";
	/**
	 * These values hold no '?' or mod, so they are names rather than request paths. Each equals
	 * the constant's name with 'enable_systemsetting_type_' removed; for example,
	 * enable_systemsetting_type_is_shengyin is 'is_shengyin'.
	 */
	public static final String enable_systemsetting_type_is_haoyoushenqing = "is_haoyoushenqing";
	public static final String enable_systemsetting_type_is_yishengjiaoliu = "is_yishengjiaoliu";
	public static final String enable_systemsetting_type_is_yihuanjiaoliu = "is_yihuanjiaoliu";
	public static final String enable_systemsetting_type_is_jieshouxinxiaoxi = "is_jieshouxinxiaoxi";
	public static final String enable_systemsetting_type_is_shengyin = "is_shengyin";
	public static final String enable_systemsetting_type_is_zhendong = "is_zhendong";

	
	
	
	//****************其它模块开始*********************
	public static final String sync_config = "待写接口";// 更新配置

	
	
	/************************************************
	 * Cache 缓存
	 * 
	 * 
	 */

	public final static String cache_key_czsm = "cache_czsm";
	/**
	 * The cache key values are distinct and each begins with 'cache_'. The rest usually repeats
	 * the constant's name after 'cache_key_'. cache_key_zixunhuanzhe_suifang is the exception: its
	 * value is 'cache_zxhzsf'.
	 */
	public final static String cache_key_wendoctor = "cache_wendoctor";
	public final static String cache_key_bnsq = "cache_bnsq";
	public final static String cache_key_mineinfo = "cache_mineinfo";
	public final static String cache_key_zixunhuanzhe_suifang =  "cache_zxhzsf";
	

}
