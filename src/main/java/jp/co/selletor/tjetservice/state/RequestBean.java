/*
 * Carries one request to the worker thread: an action string plus an optional authentication
 * result, list of URIs and target object name, built either from a bare action or from an Intent
 * and its extras.
 */
package jp.co.selletor.tjetservice.state;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class RequestBean {

	private String action = "";
	private boolean authResult = false;
	private ArrayList<Uri> objects = null;
	private String targetObject = null;

	public RequestBean(String action){
		this.action = action;
	}

	public RequestBean(Intent in) {
		action = in.getAction();
		Bundle extra = in.getExtras();
		// With no extras the defaults stay: authResult false, objects and targetObject null.
		if(null != extra){
			authResult = extra.getBoolean("result", false);
			objects = extra.getParcelableArrayList("objects");
			targetObject = extra.getString("jp.co.selletor.tjet.intent.action.PULL_OBJECT");
		}
	}

	public String getAction() {
		return action;
	}

	public void setAuthResult(boolean result) {
		authResult = result;
	}

	public boolean isAuthResult() {
		return authResult;
	}

	public void setObjects(ArrayList<Uri> uris) {
		objects = uris;
	}

	public ArrayList<Uri> getObjects() {
		return objects;
	}

	public String getTargetObject() {
		return targetObject;
	}

}
