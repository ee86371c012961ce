/*
 * Holds a signed-in account as parsed from the login response, and keeps the active one in the
 * static field current. parseUser builds a User from the response text and keeps that text in
 * originalJson. isAuthSuccess looks only at current and whether it has a ppid. The copy
 * constructor makes a separate duplicate, and toString prints every field except originalJson.
 */
package com.galvabex.android.sdk.model;

import com.galvabex.android.sdk.android.StringUtils;

import org.json.JSONObject;

public class User {
	
	public static User current = new User();
	/**
	 * Success is judged only by current being non-null and having a ppid that StringUtils.isEmpty
	 * does not treat as empty. token, verify and the other fields are not checked.
	 */
	public static boolean isAuthSuccess() {
		return current != null && !StringUtils.isEmpty(current.getPpid());
	}
	
    // 创建时间
	private String createTime;
	
	// 用户ID
	private String id;
	
	// 渠道用户标识ID
	private String thirdId;
	
	// Firefly用户标识ID
	private String ppid;
	private String loginType;
	
	//0:第一登陆
	private boolean isNewUser;
	private String originalJson; // firefly登陆时的原始JSON
	
	private String verify; 
	private long timestamp;
	private String token;
	
	//用户年龄
	private String age;
	
	public User() {
	}
	
	public User(String createTime, String id, String thirdId, String ppid,
			String loginType, boolean isNewUser, String originalJson,
			String verify, long timestamp, String token, String age) {
		super();
		this.createTime = createTime;
		this.id = id;
		this.thirdId = thirdId;
		this.ppid = ppid;
		this.loginType = loginType;
		this.isNewUser = isNewUser;
		this.originalJson = originalJson;
		this.verify = verify;
		this.timestamp = timestamp;
		this.token = token;
		this.age = age;
	}

	/**
	 * Wraps createTime, id, thirdId, ppid, loginType, originalJson and verify in new String
	 * objects, so each of these must be non-null or the constructor throws NullPointerException.
	 * token and age are copied by reference and may be null.
	 */
	public User(User user) {
		super();
		this.createTime = new String(user.getCreateTime());
		this.id = new String(user.getId());
		this.thirdId = new String(user.getThirdId());
		this.ppid = new String(user.getPpid());
		this.loginType = new String(user.getLoginType());
		this.isNewUser = user.isNewUser;
		this.originalJson = new String(user.getOriginalJson());
		this.verify = new String(user.getVerify());
		this.timestamp = user.timestamp;
		this.token = user.token;
		this.age = user.age;
	}



	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getThirdId() {
		return thirdId;
	}
	public void setThirdId(String thirdId) {
		this.thirdId = thirdId;
	}
	public String getPpid() {
		return ppid;
	}
	public void setPpid(String ppid) {
		this.ppid = ppid;
	}
	public String getLoginType() {
		return loginType;
	}
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	public boolean isNewUser() {
		return isNewUser;
	}
	public void setNewUser(boolean isNewUser) {
		this.isNewUser = isNewUser;
	}
	public String getOriginalJson() {
		return originalJson;
	}
	public void setOriginalJson(String originalJson) {
		this.originalJson = originalJson;
	}
	public String getVerify() {
		return verify;
	}
	public void setVerify(String verify) {
		this.verify = verify;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}

	/**
	 * Maps the login response onto a User: login_name becomes thirdId, u_ppid becomes ppid and md5
	 * becomes verify. createtime, id, login_name, u_ppid, login_type, md5 and timestamp are
	 * required, and getString or getLong throws if any of them is missing. token and u_age default
	 * to empty strings.
	 */
	public static User parseUser(String authResponseJson) throws Exception {
		JSONObject retObject = new JSONObject(authResponseJson);

		String createtime = retObject.getString("createtime");
		String id = retObject.getString("id");
		String login_name = retObject.getString("login_name");
		String u_ppid = retObject.getString("u_ppid");
		String login_type = retObject.getString("login_type");
		// optInt returns 0 when newUserType is absent or not numeric, so such a response counts as
		// a first login. For example, newUserType 0 or no key gives isNewUser true, while
		// newUserType 1 gives false.
		int newUserType = retObject.optInt("newUserType");
		boolean isNewUser = false;
		
		if(newUserType == 0) { // 第一次登陆
			isNewUser = true;
		} else {
			isNewUser = false;
		}

		String md5 = retObject.getString("md5");

		long timestamp = retObject.getLong("timestamp");

		String token = retObject.optString("token");
		String u_age = retObject.optString("u_age");
		return new User(createtime, id, login_name, u_ppid, login_type, isNewUser,
				new String(authResponseJson), md5, timestamp, token, u_age);
	}

	@Override
	public String toString() {
		return "User [\ncreateTime=" + createTime + ", \nid=" + id + ", \nthirdId="
				+ thirdId + ", \nppid=" + ppid + ", \nloginType=" + loginType
				+ ", \nisNewUser=" + isNewUser + ", \nverify=" + verify
				+ ", \ntimestamp=" + timestamp + ", \ntoken=" + token + ", \n" +
				"age=" + age + "\n]";
	}

}
