/*
 * Reads a user from a JSON object in which every key may be absent; each missing or JSON-null key
 * leaves its field null instead of throwing.
 */
package com.dravivex.biztechnews.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户 {"account_id","username","avtar"}, every key optional.
 */
public class EEBOUser implements Serializable {
	private static final long serialVersionUID = 3180431986421460532L;

	private String accountId;
	private String username;
	private String avater;

	public EEBOUser(JSONObject obj) throws Exception {
		this.accountId = obj.isNull("account_id") ? null : obj.getString("account_id");
		this.username = obj.isNull("username") ? null : obj.getString("username");
		// The avatar is read from the key avtar and returned by getAvater.
		this.avater = obj.isNull("avtar") ? null : obj.getString("avtar");
	}

	public String getAccountId() {
		return accountId;
	}

	public String getUsername() {
		return username;
	}

	public String getAvater() {
		return avater;
	}
}
