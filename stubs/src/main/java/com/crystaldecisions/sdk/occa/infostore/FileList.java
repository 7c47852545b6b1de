// Stand-in for the BI platform's CMS: the files of an object, named in its SI_FILES field and
// kept in the file store folder of the object.
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

class FileList implements IFiles {

	private final InfoObject object;
	private final List<RemoteFile> added = new ArrayList<RemoteFile>();

	FileList(InfoObject object) {
		this.object = object;
	}

	private JSONArray names() {
		if (!object.data().has("SI_FILES")) {
			object.data().put("SI_FILES", new JSONArray());
		}
		return object.data().getJSONArray("SI_FILES");
	}

	public int size() {
		return names().length();
	}

	public Iterator<RemoteFile> iterator() {
		List<RemoteFile> files = new ArrayList<RemoteFile>();
		for (int i = 0; i < names().length(); i++) {
			files.add(new RemoteFile(new File(object.fileFolder(), names().getString(i)), null, null));
		}
		return files.iterator();
	}

	public IFile addFile(File file) {
		RemoteFile remoteFile = new RemoteFile(new File(object.fileFolder(), file.getName()), file, names());
		added.add(remoteFile);
		return remoteFile;
	}

	public void commit() throws SDKException {
		for (RemoteFile file : added) {
			file.commit();
		}
		added.clear();
	}
}
