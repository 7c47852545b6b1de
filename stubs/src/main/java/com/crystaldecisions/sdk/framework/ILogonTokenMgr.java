// Stand-in for the BI platform's client SDK: hands out logon tokens for a session.
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

public interface ILogonTokenMgr {

	String getDefaultToken() throws SDKException;
}
