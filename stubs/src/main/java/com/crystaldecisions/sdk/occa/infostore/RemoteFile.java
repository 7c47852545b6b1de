// Stand-in for the BI platform's CMS: a file of the file store; an added one is copied there on commit.
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.exception.ServerExceptionCode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONArray;

class RemoteFile implements IRemoteFile {

	private final File stored;
	private File source;
	private final JSONArray names;

	RemoteFile(File stored, File source, JSONArray names) {
		this.stored = stored;
		this.source = source;
		this.names = names;
	}

	public String getFilePath() {
		return stored.getPath();
	}

	/**
	 * Commit copies the source into a local file store folder instead of uploading it to the
	 * platform's file repository.
	 */
	public void commit() throws SDKException {
		if (source == null) {
			return;
		}
		try {
			stored.getParentFile().mkdirs();
			Files.copy(source.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new SDKException(ServerExceptionCode.ERROR_INFOSTORE_IO, "Cannot store the file " + source + ": " + e, e);
		}
		source = null;
		if (!names.toList().contains(stored.getName())) {
			names.put(stored.getName());
		}
	}
}
