// Stand-in for the BI platform's CMS: one object of a repository, kept as its JSON fields.
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoObject implements IInfoObject {

	private final CMSRepository repository;
	private final String table;
	private final JSONObject data;

	public InfoObject(CMSRepository repository, String table, JSONObject data) {
		this.repository = repository;
		this.table = table;
		this.data = data;
	}

	/** The object's fields, as they are saved. */
	public JSONObject data() {
		return data;
	}

	public int getID() {
		return data.getInt("SI_ID");
	}

	public String getCUID() {
		return data.optString("SI_CUID");
	}

	public String getTitle() {
		return data.optString("SI_NAME");
	}

	public int getParentID() {
		return data.optInt("SI_PARENTID");
	}

	public IFiles getFiles() {
		return new FileList(this);
	}

	File fileFolder() {
		return repository.fileFolder(getID());
	}

	/**
	 * Saving writes the fields straight into the repository's JSON file instead of committing
	 * through the platform's CMS, replacing the entry with the same SI_ID or appending one.
	 */
	public void save() throws SDKException {
		repository.update(root -> {
			JSONArray objects = root.getJSONArray(table);
			int at = CMSRepository.indexOf(objects, getID());
			objects.put(at < 0 ? objects.length() : at, data);
			return null;
		});
	}

	public void deleteNow() throws SDKException {
		repository.update(root -> root.getJSONArray(table).remove(CMSRepository.indexOf(root.getJSONArray(table), getID())));
		if (fileFolder().exists()) {
			try (Stream<Path> paths = java.nio.file.Files.walk(fileFolder().toPath())) {
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			} catch (IOException e) {
				// the object is gone; a file left behind does no harm
			}
		}
	}
}
