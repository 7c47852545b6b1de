// Stand-in for the BI platform's client SDK: one file of an object.
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;

public interface IFile {

	void commit() throws SDKException;
}
