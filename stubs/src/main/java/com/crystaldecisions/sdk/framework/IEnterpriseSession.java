// Stand-in for the BI platform's client SDK: a logged-on session with a CMS.
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IEnterpriseSession {

	Object getService(String name) throws SDKException;

	ILogonTokenMgr getLogonTokenMgr() throws SDKException;

	void logoff();
}
