// Stand-in for the BI platform's CMS: keeps one repository per CMS name on disk, as JSON that a
// person can read and edit, with a file store beside it. A new repository starts from cms-seed.json.
package com.crystaldecisions.sdk.occa.infostore;

import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.exception.ServerExceptionCode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CMSRepository {

	/** The system property naming the folder that holds the repositories. */
	public static final String DIR_PROPERTY = "torvevia.cms.dir";

	private static final Object LOCK = new Object();

	/** A change to the repository, written back once it returns. */
	public interface Change<T> {
		T apply(JSONObject root) throws SDKException;
	}

	private final File file;
	private final File fileStore;

	private CMSRepository(File dir, String name) {
		this.file = new File(dir, name + ".json");
		this.fileStore = new File(dir, name + "-files");
	}

	public static CMSRepository forCms(String cms) {
		String dir = System.getProperty(DIR_PROPERTY, System.getProperty("user.home") + File.separator + ".torvevia-cms");
		return new CMSRepository(new File(dir), cms.replaceAll("[^A-Za-z0-9._-]", "_"));
	}

	public JSONObject load() throws SDKException {
		synchronized (LOCK) {
			try {
				if (!file.exists()) {
					try (InputStream seed = CMSRepository.class.getResourceAsStream("cms-seed.json")) {
						store(new JSONObject(new String(seed.readAllBytes(), StandardCharsets.UTF_8)));
					}
				}
				return new JSONObject(Files.readString(file.toPath()));
			} catch (IOException | JSONException e) {
				throw new SDKException(ServerExceptionCode.ERROR_INFOSTORE_IO, "Cannot read the repository " + file + ": "
						+ e.getMessage(), e);
			}
		}
	}

	public <T> T update(Change<T> change) throws SDKException {
		synchronized (LOCK) {
			JSONObject root = load();
			T result = change.apply(root);
			store(root);
			return result;
		}
	}

	private void store(JSONObject root) throws SDKException {
		try {
			file.getParentFile().mkdirs();
			File temp = new File(file.getPath() + ".tmp");
			Files.writeString(temp.toPath(), root.toString(2));
			Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new SDKException(ServerExceptionCode.ERROR_INFOSTORE_IO, "Cannot write the repository " + file + ": "
					+ e.getMessage(), e);
		}
	}

	/** The folder of the file store that holds the files of the object with this id. */
	public File fileFolder(int id) {
		return new File(fileStore, String.valueOf(id));
	}

	public boolean checkUser(String user, String password) throws SDKException {
		JSONObject users = load().getJSONObject("users");
		return user != null && users.has(user) && users.getString(user).equals(password);
	}

	/** The index of the object with this id in the array, or -1. */
	static int indexOf(JSONArray objects, int id) {
		for (int i = 0; i < objects.length(); i++) {
			if (objects.getJSONObject(i).getInt("SI_ID") == id) {
				return i;
			}
		}
		return -1;
	}
}
