// Stand-in for the BI platform's client SDK: one object of the CMS repository.
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IInfoObject {

	int getID();

	String getCUID();

	String getTitle();

	int getParentID();

	IFiles getFiles();

	void save() throws SDKException;

	void deleteNow() throws SDKException;
}
