// Stand-in for the BI platform's client SDK: the files an object keeps in the CMS's file store.
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;

import java.io.File;
import java.util.Iterator;

public interface IFiles {

	int size();

	@SuppressWarnings("rawtypes")
	Iterator iterator();

	IFile addFile(File file) throws SDKException;

	void commit() throws SDKException;
}
