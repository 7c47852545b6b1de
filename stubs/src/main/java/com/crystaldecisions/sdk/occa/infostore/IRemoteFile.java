// Stand-in for the BI platform's client SDK: a file held in the CMS's file store.
package com.crystaldecisions.sdk.occa.infostore;

public interface IRemoteFile extends IFile {

	String getFilePath();
}
